/*
 * Runs the bc-backed evaluator and checks its text output: 1/3 has the 20 decimal places of bc's
 * math-library scale, and 2^300000 must come back as one unbroken digit string equal to
 * BigInteger's result. A malformed expression gives empty output and a syntax error in errorText.
 */
package elt.oldb.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;

@SuppressWarnings("deprecation")
class BcServiceTest {

    @Test
    void evaluatesWithBcAndItsMathLibrary() {
        BcService bc = new BcService();
        assertEquals("5", bc.evaluate("2+3").outputText);
        assertEquals(".33333333333333333333", bc.evaluate("1/3").outputText);
        assertEquals(BigInteger.TWO.pow(300000).toString(), bc.evaluate("2^300000").outputText);
        BcService.BcResult malformed = bc.evaluate("2+*3");
        assertEquals("", malformed.outputText);
        assertTrue(malformed.errorText.contains("syntax error"), malformed.errorText);
    }
}
