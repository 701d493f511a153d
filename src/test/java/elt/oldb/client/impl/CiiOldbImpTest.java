/*
 * Exercises point creation, deletion and writes through the OLDB client, and checks the results
 * directly in the data servers and the configuration service. The record helper reads a point's
 * raw record from either data server and deserializes it, and info fetches its configuration
 * entry. Writes go through the calc wrapper, whose forceWrite and calcWrite are tested against
 * metadata limits. The last test publishes messages whose values are kept on the external server
 * or in big-data file storage, and checks that subscribers get the resolved values.
 */
package elt.oldb.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import elt.common.AttributeType;
import elt.config.classes.CiiOldbDataPointInfo;
import elt.config.classes.meta.MdOldbNumber;
import elt.config.client.CiiConfigClient;
import elt.oldb.RecordingSubscription;
import elt.oldb.TestServers;
import elt.oldb.client.CiiOldb;
import elt.oldb.client.CiiOldbDataPoint;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.client.redis.pubsub.CiiOldbRedisMessage;
import elt.oldb.client.util.CiiOldbSerializationUtil;
import elt.oldb.client.util.CiiOldbUriUtils;
import elt.oldb.exceptions.CiiOldbDpConstraintsException;
import elt.oldb.exceptions.CiiOldbDpExistsException;
import elt.oldb.exceptions.CiiOldbDpUndefinedException;
import elt.oldb.exceptions.CiiOldbURIException;
import elt.oldb.exceptions.CiiOldbUndefinedMetadataException;
import elt.storage.BigDataStorage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;

class CiiOldbImpTest {
    private static CiiOldb oldb;

    @BeforeAll
    static void start() throws Exception {
        TestServers.start();
        oldb = CiiOldbImp.getInstance();
    }

    /** The point's record on whichever data server holds it. */
    static CiiOldbRedisValuePack record(URI uri) throws Exception {
        // Points are spread over two data servers and keyed by their URI path alone, so the lookup
        // tries DATA_PORT first and then SECOND_DATA_PORT.
        byte[] record = TestServers.redis(TestServers.DATA_PORT).get(uri.getPath());
        if (record == null) {
            record = TestServers.redis(TestServers.SECOND_DATA_PORT).get(uri.getPath());
        }
        // Gives null when neither server holds the point, which the deletion checks rely on.
        return record == null ? null : CiiOldbSerializationUtil.deserializeDP(record, uri);
    }

    static CiiOldbDataPointInfo info(URI uri) throws Exception {
        // The configuration entry lives at CONFIG_INFO_URI_ROOT followed by the point's path.
        return CiiConfigClient.getInstance().retrieveConfig(
                URI.create(CiiOldbUriUtils.CONFIG_INFO_URI_ROOT + uri.getPath()), CiiOldbDataPointInfo.class);
    }

    @Test
    void createsAndDeletesDataPoints() throws Exception {
        CiiOldbDataPoint<Short> point = oldb.createDataPoint(URI.create("cii.oldb:/test/impl/Created"), "OldbInt16Std", "MdOldbNumber");
        URI uri = point.getUri();
        // The given URI "cii.oldb:/test/impl/Created" comes back normalized to an empty authority
        // and a lower-case path.
        assertEquals(URI.create("cii.oldb:///test/impl/created"), uri);
        CiiOldbRedisValuePack record = record(uri);
        // A new point starts with value zero in its declared type and quality OK.
        assertEquals((short) 0, record.getValue());
        assertEquals(AttributeType.INT16, record.getType());
        assertEquals(CiiOldbDpQuality.OK, record.getQuality());
        assertEquals("OldbInt16Std", info(uri).getMetaDataInstanceName().getValue());

        assertThrows(CiiOldbDpExistsException.class, () -> oldb.createDataPoint(uri, "OldbInt16Std", "MdOldbNumber"));
        URI other = URI.create("cii.oldb:///test/impl/other");
        // An unknown metadata instance name and an unknown metadata class both fail with
        // CiiOldbUndefinedMetadataException.
        assertThrows(CiiOldbUndefinedMetadataException.class, () -> oldb.createDataPoint(other, "NoSuchMeta", "MdOldbNumber"));
        assertThrows(CiiOldbUndefinedMetadataException.class, () -> oldb.createDataPoint(other, "OldbInt16Std", "NoSuchClass"));
        assertThrows(CiiOldbURIException.class, () -> oldb.createDataPoint(URI.create("http://host/test"), "OldbInt16Std", "MdOldbNumber"));
        // The failed creations must leave no record behind.
        assertNull(record(other));

        // Deletion with an upper-case path still finds the point, since URIs are lower-cased on
        // lookup.
        oldb.deleteDataPoint(URI.create("cii.oldb:///TEST/impl/created"));
        assertNull(record(uri));
        assertNull(info(uri));
        assertThrows(CiiOldbDpUndefinedException.class, () -> oldb.deleteDataPoint(uri));
    }

    @Test
    void writesValuesWithinTheirMetadataLimits() throws Exception {
        // The 0 and 100 arguments act as the value limits here: 42 is accepted and 101 is rejected
        // below.
        MdOldbNumber<Integer> limited = new MdOldbNumber<>("testLimitedInt", "comment", 0, null, null, 0L, 0, 100, "");
        // The metadata must be saved before creation, because createDataPoint looks it up by its
        // instance name.
        CiiConfigClient.getInstance().saveMetadata(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + "testLimitedInt"), limited);
        // The cast is needed because the calc wrapper takes the implementation type, not the
        // CiiOldbDataPoint interface.
        @SuppressWarnings("unchecked")
        CiiOldbDataPointCalcWrapper<Integer> point = new CiiOldbDataPointCalcWrapper<>(
                (CiiOldbDataPointImp<Integer>) oldb.<Integer>createDataPoint(URI.create("cii.oldb:///test/impl/limited"), "testLimitedInt", "MdOldbNumber"));
        URI uri = point.getPoint().getUri();

        // The 123 ms part checks that timestamps survive with millisecond precision.
        Instant written = Instant.ofEpochMilli(1_700_000_000_123L);
        point.forceWrite(42, written, CiiOldbDpQuality.OK);
        CiiOldbRedisValuePack record = record(uri);
        assertEquals(42, record.getValue());
        assertEquals(written, record.getTimestamp());

        assertThrows(CiiOldbDpConstraintsException.class, () -> point.forceWrite(101, Instant.now(), CiiOldbDpQuality.OK));
        // The rejected write must leave the stored value at 42.
        assertEquals(42, record(uri).getValue());

        // calcWrite takes a whole value pack, so both the value 43 and the quality SUSPECT from
        // the pack are stored.
        point.calcWrite(new CiiOldbRedisValuePack(written, CiiOldbDpQuality.SUSPECT, CiiOldbDataLocation.VALUE,
                AttributeType.INT32, null, 0, 43, uri, null));
        assertEquals(43, record(uri).getValue());
        assertEquals(CiiOldbDpQuality.SUSPECT, record(uri).getQuality());
        oldb.deleteDataPoint(uri);
    }

    @Test
    void valuesKeptOutsideTheRecordReachSubscribers() throws Exception {
        CiiOldbDataPoint<Double> point = oldb.createDataPoint(URI.create("cii.oldb:///test/impl/external"), "OldbDoubleStd", "MdOldbNumber");
        URI uri = point.getUri();
        RecordingSubscription subscription = new RecordingSubscription();
        point.subscribe(subscription);

        // The external server holds only the serialized value, under the key "external/1"; the
        // published message carries that key instead of the value.
        TestServers.redis(TestServers.EXTERNAL_PORT).set("external/1",
                CiiOldbSerializationUtil.serializeValue(AttributeType.DOUBLE, null, 2.5));
        // For the HDFS location, the value sits in a file under the big-data folder's datapoints
        // directory, named by the key "large-1" that the message carries.
        Path large = Paths.get(System.getProperty(BigDataStorage.FOLDER_PROPERTY), "datapoints", "large-1");
        Files.createDirectories(large.getParent());
        Files.write(large, CiiOldbSerializationUtil.serializeValue(AttributeType.DOUBLE, null, 7.5));

        Instant sent = Instant.ofEpochMilli(1_700_000_000_000L);
        TestServers.redis(TestServers.DATA_PORT).publish(uri.getPath(), CiiOldbSerializationUtil.serializeMessage(
                CiiOldbRedisMessage.VALUE, sent, "external/1", CiiOldbDpQuality.OK, AttributeType.DOUBLE, null,
                CiiOldbDataLocation.MEMORY_ONLY_REDIS));
        // The subscriber must have fetched 2.5 from the external server. Recorded value lines are
        // "newValue uri value quality epochMillis".
        assertEquals("newValue " + uri + " 2.5 OK " + sent.toEpochMilli(), subscription.next());
        TestServers.redis(TestServers.DATA_PORT).publish(uri.getPath(), CiiOldbSerializationUtil.serializeMessage(
                CiiOldbRedisMessage.CALC, sent.plusMillis(1), "large-1", CiiOldbDpQuality.SUSPECT, AttributeType.DOUBLE,
                null, CiiOldbDataLocation.HDFS));
        // A CALC message becomes a dpQualityRecalculation line, which carries no timestamp, with
        // 7.5 read back from the file.
        assertEquals("dpQualityRecalculation " + uri + " 7.5 SUSPECT", subscription.next());
        point.unsubscribe(subscription);
        oldb.deleteDataPoint(uri);
    }
}
