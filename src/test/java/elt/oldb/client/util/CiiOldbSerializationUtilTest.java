/*
 * Round-trips values through the serialization utility. Every attribute type goes through both the
 * stored-record format and the publish/subscribe message format, and each must come back equal to
 * the original with its type, quality, timestamp and trace. Further tests cover messages that
 * carry an external key instead of a value, deletion messages without a value, and a value split
 * into fixed-size slices and joined back.
 */
package elt.oldb.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import elt.common.AttributeType;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbPubSubMessagePack;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.client.redis.pubsub.CiiOldbRedisMessage;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CiiOldbSerializationUtilTest {
    private static final URI URI_ = URI.create("cii.oldb:///test/serialization");
    /**
     * The 123 ms part checks that timestamps keep millisecond precision through encoding.
     */
    private static final Instant TIME = Instant.ofEpochMilli(1_700_000_000_123L);

    /** One value of every attribute type, as the decoding gives it back. */
    private static Map<AttributeType, Object> values() {
        Map<AttributeType, Object> values = new LinkedHashMap<>();
        values.put(AttributeType.INT8, (byte) -5);
        values.put(AttributeType.UINT8, (short) 250);
        values.put(AttributeType.INT16, (short) -30000);
        values.put(AttributeType.UINT16, 65000);
        values.put(AttributeType.INT32, -2_000_000_000);
        values.put(AttributeType.UINT32, 4_000_000_000L);
        values.put(AttributeType.INT64, -9_000_000_000_000L);
        values.put(AttributeType.UINT64, new BigInteger("18000000000000000000"));
        values.put(AttributeType.SINGLE, 1.25f);
        values.put(AttributeType.DOUBLE, -2.5e300);
        // Non-ASCII characters check that the string encoding keeps multi-byte characters.
        values.put(AttributeType.STRING, "Grüße");
        values.put(AttributeType.BOOLEAN, true);
        // The buffer is a read-only three-byte window {1, 2, 3} of a larger array. ByteBuffer
        // equality compares only the remaining bytes, so the decoded buffer must hold exactly
        // those three.
        values.put(AttributeType.BINARY, ByteBuffer.wrap(new byte[] {0, 1, 2, 3, 4}, 1, 3).slice().asReadOnlyBuffer());
        values.put(AttributeType.VECTOR_INT16, Arrays.asList((short) 1, (short) -2));
        values.put(AttributeType.VECTOR_INT32, Arrays.asList(1, -2, 3));
        values.put(AttributeType.VECTOR_INT64, Arrays.asList(1L, -2L));
        values.put(AttributeType.VECTOR_SINGLE, Arrays.asList(1.5f, -2.5f));
        values.put(AttributeType.VECTOR_DOUBLE, Arrays.asList(1.5, -2.5));
        values.put(AttributeType.VECTOR_STRING, Arrays.asList("a", "", "ccc"));
        // Two-dimensional matrices are given and returned as flat lists of their four elements.
        values.put(AttributeType.MATRIX2D_INT16, Arrays.asList((short) 1, (short) 2, (short) 3, (short) 4));
        values.put(AttributeType.MATRIX2D_INT32, Arrays.asList(1, 2, 3, 4));
        values.put(AttributeType.MATRIX2D_INT64, Arrays.asList(1L, 2L, 3L, 4L));
        values.put(AttributeType.MATRIX2D_SINGLE, Arrays.asList(1f, 2f, 3f, 4f));
        values.put(AttributeType.MATRIX2D_DOUBLE, Arrays.asList(1.0, 2.0, 3.0, 4.0));
        return values;
    }

    @Test
    void recordsAndMessagesKeepEveryAttributeType() throws Exception {
        ByteBuffer prefix = ByteBuffer.wrap("{\"unit\":\"m\"}".getBytes());
        for (Map.Entry<AttributeType, Object> entry : values().entrySet()) {
            AttributeType type = entry.getKey();
            CiiOldbRedisValuePack record = CiiOldbSerializationUtil.deserializeDP(CiiOldbSerializationUtil.serializeDP(
                    TIME, CiiOldbDpQuality.SUSPECT, CiiOldbDataLocation.VALUE, type, null, entry.getValue()), URI_);
            assertEquals(entry.getValue(), record.getValue(), type.toString());
            assertEquals(type, record.getType());
            assertEquals(CiiOldbDpQuality.SUSPECT, record.getQuality());
            assertEquals(TIME, record.getTimestamp());

            CiiOldbRedisValuePack message = CiiOldbSerializationUtil.deserializeMessage(CiiOldbSerializationUtil.serializeMessage(
                    CiiOldbRedisMessage.CALC, TIME, entry.getValue(), CiiOldbDpQuality.BAD, type, prefix.duplicate(),
                    CiiOldbDataLocation.VALUE), URI_).getValuePack();
            assertEquals(entry.getValue(), message.getValue(), type.toString());
            assertEquals(prefix, message.getTrace());
            assertEquals(CiiOldbDpQuality.BAD, message.getQuality());
        }
    }

    @Test
    void messagesOfValuesKeptElsewhereCarryTheirAddressAndDeletionsNoValue() throws Exception {
        // For a value kept elsewhere, the message carries the key "key/1" in place of the value,
        // along with the size 800 and the location.
        CiiOldbPubSubMessagePack external = CiiOldbSerializationUtil.deserializeMessage(CiiOldbSerializationUtil.serializeMessage(
                CiiOldbRedisMessage.VALUE, TIME, 800, "key/1", CiiOldbDpQuality.OK, AttributeType.VECTOR_DOUBLE, null,
                CiiOldbDataLocation.MEMORY_ONLY_REDIS), URI_);
        assertEquals("key/1", external.getValuePack().getValue());
        assertEquals(800, external.getValuePack().getSize());
        assertEquals(CiiOldbDataLocation.MEMORY_ONLY_REDIS, external.getValuePack().getLocation());

        // A deletion message has no value, quality, type, trace or location, but must still keep
        // its timestamp.
        CiiOldbPubSubMessagePack deleted = CiiOldbSerializationUtil.deserializeMessage(CiiOldbSerializationUtil.serializeMessage(
                CiiOldbRedisMessage.DEL, TIME, null, null, null, null, null), URI_);
        assertEquals(CiiOldbRedisMessage.DEL, deleted.getMessage());
        assertEquals(TIME, deleted.getValuePack().getTimestamp());
        assertNull(deleted.getValuePack().getValue());
    }

    @Test
    void slicedValuesJoinBackIntoTheValue() throws Exception {
        List<Double> value = Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0);
        // Five doubles take 40 bytes, so 16-byte slices give 16, 16 and 8 bytes, which is three
        // slices with an 8-byte last one.
        byte[][] slices = CiiOldbSerializationUtil.serializeAndSliceValue(AttributeType.VECTOR_DOUBLE, value, 16);
        assertEquals(3, slices.length);
        assertEquals(8, slices[2].length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] slice : slices) {
            joined.write(slice);
        }
        // Joining the slices in order must give bytes that deserializeValue decodes back into the
        // original list.
        assertEquals(value, CiiOldbSerializationUtil.deserializeValue(AttributeType.VECTOR_DOUBLE, joined.toByteArray()));
    }
}
