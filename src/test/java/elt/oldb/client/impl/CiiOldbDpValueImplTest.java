/*
 * Checks that the strict getValue returns a value only when its quality is OK and otherwise
 * throws, with a message naming the value, URI and quality, while getValue(false) skips the check.
 * Also checks that worst picks the more severe of two qualities or message kinds.
 */
package elt.oldb.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.redis.pubsub.CiiOldbRedisMessage;
import elt.oldb.exceptions.CiiOldbDpQualityException;

import org.junit.jupiter.api.Test;

import java.net.URI;
import java.time.Instant;

class CiiOldbDpValueImplTest {

    @Test
    void strictValuesNeedQualityOkAndTheWorstQualityOrMessageWins() throws Exception {
        URI uri = URI.create("cii.oldb:///test/quality");
        assertEquals(1.5, new CiiOldbDpValueImpl<>(1.5, CiiOldbDpQuality.OK, Instant.now(), uri, null).getValue());
        CiiOldbDpValueImpl<Double> suspect = new CiiOldbDpValueImpl<>(2.5, CiiOldbDpQuality.SUSPECT, Instant.now(), uri, null);
        CiiOldbDpQualityException e = assertThrows(CiiOldbDpQualityException.class, suspect::getValue);
        assertEquals("Value 2.5 of cii.oldb:///test/quality has quality SUSPECT", e.getCiiMessage());
        assertEquals(2.5, suspect.getValue(false));

        // These asserts imply the severity orders OK < SUSPECT < BAD for qualities and VALUE below
        // DEL and CALC for messages; a null argument leaves the receiver unchanged.
        assertEquals(CiiOldbDpQuality.BAD, CiiOldbDpQuality.SUSPECT.worst(CiiOldbDpQuality.BAD));
        assertEquals(CiiOldbDpQuality.SUSPECT, CiiOldbDpQuality.SUSPECT.worst(CiiOldbDpQuality.OK));
        assertEquals(CiiOldbDpQuality.OK, CiiOldbDpQuality.OK.worst(null));
        assertEquals(CiiOldbRedisMessage.DEL, CiiOldbRedisMessage.VALUE.worst(CiiOldbRedisMessage.DEL));
        assertEquals(CiiOldbRedisMessage.CALC, CiiOldbRedisMessage.CALC.worst(CiiOldbRedisMessage.VALUE));
        assertEquals(CiiOldbRedisMessage.CALC, CiiOldbRedisMessage.CALC.worst(null));
    }
}
