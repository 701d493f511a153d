/*
 * Checks the OLDB metadata classes through their public behaviour. String values must come from
 * the allowed list when one is given. Array and matrix element types map to attribute types, and
 * matrices check their width. A JSON round trip through Jackson restores defaults with the type
 * their gen type names, and keeps limits and width. toString renders JSON that leaves out some
 * fields.
 */
package elt.config.classes.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import elt.common.AttributeType;
import elt.config.classes.CiiOldbConfigClass;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.error.CiiInvalidTypeException;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

class MdOldbTest {
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Writes the metadata to a JSON string and reads it back as the given class, so each assertion
     * sees only what survives serialization.
     */
    private static <T> T roundTrip(Object metadata, Class<T> type) throws Exception {
        return mapper.readValue(mapper.writeValueAsString(metadata), type);
    }

    @Test
    void stringsKeepToTheirAllowedValues() throws Exception {
        MdOldbString string = new MdOldbString("s", "comment", "b", null, null, 0L, Arrays.asList("a", "b"));
        // With the allowed list a and b, setting c is rejected, and so is a constructor whose
        // default c lies outside the list.
        assertThrows(CiiConfigDataLimitsException.class, () -> string.setValue("c"));
        assertThrows(CiiConfigDataLimitsException.class,
                () -> new MdOldbString("s", "comment", "c", null, null, 0L, Arrays.asList("a", "b")));
        // With a null allowed list, any value is accepted, including an empty default.
        new MdOldbString("any", "comment", "", null, null, 0L, null).setValue("whatever");
    }

    @Test
    void arraysAndMatricesMapTheirElementTypesAndMatricesTheirWidth() throws Exception {
        // Short elements give VECTOR_INT16 and String elements give VECTOR_STRING, while Boolean
        // is not accepted as an array element type.
        assertEquals(AttributeType.VECTOR_INT16, new MdOldbArray<>("a", null, Arrays.asList((short) 1), null, null, 0L, Short.class).getGenType());
        assertEquals(AttributeType.VECTOR_STRING, new MdOldbArray<>("a", null, Arrays.asList("x"), null, null, 0L, String.class).getCiiType());
        assertThrows(CiiInvalidTypeException.class, () -> new MdOldbArray<>("a", null, Arrays.asList(true), null, null, 0L, Boolean.class));

        List<Integer> six = Arrays.asList(1, 2, 3, 4, 5, 6);
        // Six values with width 3 form a matrix that maps to MATRIX2D_INT32.
        MdOldbMatrix<Integer> matrix = new MdOldbMatrix<>("m", null, six, null, null, 0L, Integer.class, 3);
        assertEquals(AttributeType.MATRIX2D_INT32, matrix.getGenType());
        // A seven-element value is rejected by this width-3 matrix, and width 0 is rejected at
        // construction.
        assertThrows(CiiConfigDataLimitsException.class, () -> matrix.setValue(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
        assertThrows(CiiConfigDataLimitsException.class, () -> new MdOldbMatrix<>("m", null, six, null, null, 0L, Integer.class, 0));
        assertThrows(CiiInvalidTypeException.class, () -> new MdOldbMatrix<>("m", null, Arrays.asList("x"), null, null, 0L, String.class, 1));
    }

    @Test
    void readBackFromJsonDefaultsHaveTheTypesTheirGenTypesName() throws Exception {
        // A Long default declared as UINT64 reads back as the BigInteger 7, not as a Long.
        MdOldbNumber<Long> unsigned = new MdOldbNumber<>("u", "comment", 7L, null, null, 0L, null, null, "");
        unsigned.setGenType(AttributeType.UINT64);
        assertEquals(BigInteger.valueOf(7), roundTrip(unsigned, MdOldbNumber.class).getDefaultValue());
        MdOldbNumber<Short> small = new MdOldbNumber<>("s", "comment", (short) 3, null, null, 0L, (short) 0, (short) 9, "");
        // The short default and its bounds 0 and 9 survive the round trip, so setting 10 is then
        // rejected.
        MdOldbNumber<?> smallRead = roundTrip(small, MdOldbNumber.class);
        assertEquals((short) 3, smallRead.getDefaultValue());
        assertThrows(CiiConfigDataLimitsException.class, () -> ((MdOldbNumber<Object>) smallRead).setValue(10));

        MdOldbArray<?> vector = roundTrip(new MdOldbArray<>("v", null, Arrays.asList(1f, 2f), null, null, 0L, Float.class), MdOldbArray.class);
        assertEquals(Arrays.asList(1f, 2f), vector.getDefaultValue());

        // A 3 by 3 short matrix is round-tripped and keeps its values and its width of 3.
        MdOldbMatrix<Short> matrix = new MdOldbMatrix<>("m", null, Arrays.asList((short) 1, (short) 2, (short) 3,
                (short) 4, (short) 5, (short) 6, (short) 7, (short) 8, (short) 9), null, null, 0L, Short.class, 3);
        MdOldbMatrix<Object> matrixRead = roundTrip(matrix, MdOldbMatrix.class);
        assertEquals(matrix.getDefaultValue(), matrixRead.getDefaultValue());
        assertEquals(3, matrixRead.getWidth());
        // After reading back, a two-element value is rejected under the restored width of 3.
        assertThrows(CiiConfigDataLimitsException.class, () -> matrixRead.setValue(Arrays.asList(1, 2)));
        assertEquals(Boolean.TRUE, roundTrip(new MdOldbBoolean("b", "c", true, null, null, 0L), MdOldbBoolean.class).getDefaultValue());
    }

    @Test
    void rendersMetadataAndConfigsAsJson() throws Exception {
        MdOldbNumber<Double> number = new MdOldbNumber<>("n", "comment", 1.5, "a+b", null, 0L, null, null, "");
        // The spacing around the colon matches Jackson's pretty printer. The fourth constructor
        // argument, a+b, must not appear in the output.
        assertTrue(number.toString().contains("\"defaultValue\" : 1.5"));
        assertFalse(number.toString().contains("a+b"));
        CiiOldbConfigClass config = new CiiOldbConfigClass();
        config.setAlias("oldb");
        config.setLargeStorageSecretKey(new MdString());
        config.getLargeStorageSecretKey().setValue("hidden-value");
        assertEquals("oldb", mapper.readTree(config.toString()).get("alias").asText());
        // The alias appears in the rendered JSON, but the value of the large storage secret key
        // does not.
        assertFalse(config.toString().contains("hidden-value"));
    }
}
