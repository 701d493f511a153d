/*
 * Tests the multi-server Redis client: points are shared over two ordered data servers, external
 * servers are reached by alias, and one entry node serves a whole cluster. Writes go through the
 * interface the client picks for each URI, and the results are checked on the raw servers and
 * through findKeys and scan.
 */
package elt.oldb.client.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elt.common.AttributeType;
import elt.oldb.TestServers;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.util.CiiOldbRedisExternalServerInfo;
import elt.oldb.client.util.CiiOldbRedisServerInfo;
import elt.oldb.exceptions.CiiOldbStorageError;
import elt.storage.BigDataStorage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class CiiOldbRedisMultiClientTest {

    @BeforeAll
    static void start() throws Exception {
        TestServers.start();
    }

    private static CiiOldbRedisServerInfo server(long order, int port, CiiOldbRedisClientType type) {
        return new CiiOldbRedisServerInfo(order, TestServers.HOST, port, type);
    }

    /**
     * Builds a STRING value pack with quality OK, stored in the record itself (VALUE location),
     * with size 0 and no trace.
     */
    private static CiiOldbRedisValuePack pack(URI uri, Object value) {
        return new CiiOldbRedisValuePack(Instant.ofEpochMilli(5000), CiiOldbDpQuality.OK, CiiOldbDataLocation.VALUE,
                AttributeType.STRING, null, 0, value, uri, null);
    }

    @Test
    void sharesPointsOverDataServersByHashAndFindsExternalServersByAlias() throws Exception {
        // Two data servers with orders 0 and 1 share the points, and one external server is named
        // "ext".
        CiiOldbRedisMultiClient client = new CiiOldbRedisMultiClient(
                Arrays.asList(server(0, TestServers.DATA_PORT, CiiOldbRedisClientType.SINGLE),
                        server(1, TestServers.SECOND_DATA_PORT, CiiOldbRedisClientType.SINGLE)),
                Collections.singletonList(new CiiOldbRedisExternalServerInfo("ext", TestServers.HOST,
                        TestServers.EXTERNAL_PORT, CiiOldbRedisClientType.SINGLE)),
                server(0, TestServers.DATA_PORT, CiiOldbRedisClientType.SINGLE), new BigDataStorage("datapoints"));
        Set<String> written = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            URI uri = URI.create("cii.oldb:///test/multi/p" + i);
            client.getRedisInterface(uri).write(uri, pack(uri, "v" + i), false, true);
            written.add(uri.getPath());
        }
        // "cii.oldb:///test/multi/p0" hashes to 888634, an even number, so it lies on order 0.
        assertEquals(1L, TestServers.redis(TestServers.DATA_PORT).exists("/test/multi/p0"));
        // Fewer than eight keys on DATA_PORT shows that some points went to the second server.
        assertTrue(TestServers.redis(TestServers.DATA_PORT).keys("/test/multi/*").size() < 8);
        // findKeys must gather matching keys from both data servers.
        assertEquals(written, new HashSet<>(client.findKeys("/test/multi/*")));

        CiiOldbRedisInterface external = client.getRedisInterface("ext");
        TestServers.redis(TestServers.EXTERNAL_PORT).set("/test/multi/large", "kept".getBytes());
        // Reading from the external server decodes the raw bytes stored there as the requested
        // STRING type.
        assertEquals("kept", external.readFromExternal("/test/multi/large", 0, AttributeType.STRING));
        external.deleteDpFromExternal("/test/multi/large", 0);
        // Once the key is deleted, reading it fails with CiiOldbStorageError rather than returning
        // null.
        assertThrows(CiiOldbStorageError.class, () -> external.readFromExternal("/test/multi/large", 0, AttributeType.STRING));
        // An alias that no external server has gives null.
        assertNull(client.getRedisInterface("unknown"));
        client.close();
    }

    @Test
    void worksOnACluster() throws Exception {
        // Any cluster node can serve as the entry point; here it is the second one.
        CiiOldbRedisServerInfo cluster = server(0, TestServers.CLUSTER_PORTS[1], CiiOldbRedisClientType.CLUSTER);
        CiiOldbRedisMultiClient client = new CiiOldbRedisMultiClient(Collections.singletonList(cluster),
                Collections.emptyList(), cluster, new BigDataStorage("datapoints"));
        List<URI> uris = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            uris.add(URI.create("cii.oldb:///test/cluster/p" + i));
        }
        // The single interface for the first URI is used for all six points, so it must reach keys
        // that the cluster spreads over its nodes.
        CiiOldbRedisInterface redis = client.getRedisInterface(uris.get(0));
        for (URI uri : uris) {
            redis.write(uri, pack(uri, uri.getPath()), false, true);
        }
        assertEquals("/test/cluster/p3", redis.readDp(uris.get(3)).getValue());
        // scan must return every matching path in the cluster, not just the keys on the entry
        // node.
        assertEquals(uris.stream().map(URI::getPath).collect(Collectors.toSet()), new HashSet<>(redis.scan("/test/cluster/*")));
        redis.delete(uris.get(0));
        assertFalse(redis.keyExists(uris.get(0)));
        assertTrue(redis.keyExists(uris.get(1)));
        // Reading a deleted point gives null rather than throwing.
        assertNull(redis.readDp(uris.get(0)));
        client.close();
    }
}
