/*
 * Runs the default configuration generator and the sample data point generator as separate Java
 * processes, each given a fresh temporary store folder through the store system property. Each
 * test checks the tool's exit status and printed text, then reads the stored configs and metadata
 * back through the configuration client. The sample test also checks Redis keys and pub/sub
 * notices on the second data server. Because the client is a singleton bound to the store
 * property, open and close repoint and restore that property around every read. TestServers.start
 * must run before any test.
 */
package elt.oldb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elt.common.AttributeType;
import elt.config.classes.CiiOldbConfigClass;
import elt.config.classes.CiiOldbDataPointInfo;
import elt.config.classes.CiiOldbSchedulerConfig;
import elt.config.classes.meta.DefaultMetadata;
import elt.config.classes.meta.MdOldb;
import elt.config.classes.meta.MdOldbMatrix;
import elt.config.classes.meta.MdOldbNumber;
import elt.config.client.CiiConfigClient;
import elt.oldb.TestServers;
import elt.oldb.client.util.CiiOldbUriUtils;

import io.lettuce.core.RedisClient;
import io.lettuce.core.pubsub.RedisPubSubAdapter;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the tools as a user does, each in a JVM of its own, against a configuration store of their
 * own, then reads what they stored.
 */
class GeneratorsTest {
    /**
     * Kept as text because the tools take ports as "name:value" command-line arguments.
     */
    private static final String PORT = String.valueOf(TestServers.SECOND_DATA_PORT);
    private static final URI METADATA = URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI);

    @BeforeAll
    static void start() throws Exception {
        TestServers.start();
    }

    /**
     * Starts the tool with the running JVM's java binary and class path, with the store property
     * set to store, and returns its standard output.
     */
    private static String tool(Path store, Class<?> tool, int status, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-D" + CiiConfigClient.STORE_PROPERTY + "=" + store, "-cp", System.getProperty("java.class.path"), tool.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).start();
        // Reading stdout to its end before waitFor keeps the child from stalling on a full pipe
        // buffer.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the failure message, so a wrong exit status shows what the tool printed.
        assertEquals(status, process.waitFor(), output);
        return output;
    }

    /** Reads the tool's store through the configuration client. */
    private static CiiConfigClient open(Path store) throws Exception {
        // getInstance reads the property only when no instance exists, so the current one must be
        // closed first for the new store to take effect.
        CiiConfigClient.getInstance().close();
        System.setProperty(CiiConfigClient.STORE_PROPERTY, store.toString());
        return CiiConfigClient.getInstance();
    }

    /**
     * Restores the test's own store property, so later code in this JVM opens that store again.
     */
    private static void close(CiiConfigClient client, String testStore) {
        client.close();
        System.setProperty(CiiConfigClient.STORE_PROPERTY, testStore);
    }

    /**
     * Info configs sit under CONFIG_INFO_URI_ROOT at the point's path; null means the point has no
     * stored info.
     */
    private static CiiOldbDataPointInfo info(CiiConfigClient client, String point) throws Exception {
        return client.retrieveConfig(URI.create(CiiOldbUriUtils.CONFIG_INFO_URI_ROOT + "/root/sample/basictypes/" + point),
                CiiOldbDataPointInfo.class);
    }

    @Test
    void defaultConfigurationGeneratorWritesTheSetupAndTheDefaultMetadata() throws Exception {
        Path store = Files.createTempDirectory("default-store");
        // With "-h" the tool prints its usage and still exits with status 0.
        assertTrue(tool(store, CiiOldbDefaultConfigurationGenerator.class, 0, "-h").contains("Optional Args"));
        String output = tool(store, CiiOldbDefaultConfigurationGenerator.class, 0, "redisHost:" + TestServers.HOST,
                "redisPort:" + PORT, "pubsubPort:46999", "calcNode:zpb.rr://localhost:1/a,zpb.rr://localhost:2/b");
        assertTrue(output.contains("extValueSizeLimit: 128 MB\n"), output);
        assertTrue(output.contains("extRedisKeysExpireTime: 10000 ms\n"), output);

        // Saved so close can put the property back after reading the tool's store.
        String testStore = System.getProperty(CiiConfigClient.STORE_PROPERTY);
        CiiConfigClient client = open(store);
        try {
            CiiOldbConfigClass config = client.retrieveConfig(URI.create(CiiOldbUriUtils.OLDB_CONFIG_URI), CiiOldbConfigClass.class);
            // Each server entry reads "0,host,port,SINGLE", for example "0,localhost,46999,SINGLE"
            // for the pub/sub server.
            assertEquals(Arrays.asList("0," + TestServers.HOST + "," + PORT + ",SINGLE"), config.getRedisServers().getValue());
            assertEquals("0,localhost,46999,SINGLE", config.getPubSubServerInfo().getValue());
            assertEquals(128 * 1024 * 1024, config.getValueSizeLimitRedisExt().getValue());
            assertEquals(Arrays.asList("zpb.rr://localhost:1/a", "zpb.rr://localhost:2/b"), client.retrieveConfig(
                    URI.create("cii.config://remote/oldb/calculationNodes"), CiiOldbSchedulerConfig.class).getCalcNodes().getValue());
            // Every default instance must be stored at version 1; its class is found by its class
            // name in the meta package.
            for (DefaultMetadata metadata : DefaultMetadata.values()) {
                MdOldb<?> read = client.retrieveMetadata(METADATA, metadata.getMetaDataInstanceName(), 1,
                        Class.forName("elt.config.classes.meta." + metadata.getMetaDataClassName()).asSubclass(MdOldb.class));
                assertEquals(metadata.getMetaDataInstanceName(), read.getMetadataInstanceName());
            }
            assertEquals(AttributeType.UINT16, client.retrieveMetadata(METADATA, "OldbUInt16Std", 1, MdOldbNumber.class).getGenType());
            assertEquals(0, client.retrieveMetadata(METADATA, "OldbUInt16Std", 1, MdOldbNumber.class).getDefaultValue());
            assertEquals(4, client.retrieveMetadata(METADATA, "OldbFloatMatrixStd", 1, MdOldbMatrix.class).getWidth());
        } finally {
            close(client, testStore);
        }
    }

    @Test
    void sampleGeneratorCreatesAndDeletesTheSamplePoints() throws Exception {
        Path store = Files.createTempDirectory("sample-store");
        // Copy-on-write because the Lettuce listener thread adds notices while the test thread
        // polls the size in await.
        List<String> notices = new CopyOnWriteArrayList<>();
        StatefulRedisPubSubConnection<String, String> pubsub = RedisClient.create("redis://" + TestServers.HOST + ":" + PORT).connectPubSub();
        pubsub.addListener(new RedisPubSubAdapter<String, String>() {
            @Override
            public void message(String channel, String message) {
                // Keeps the channel and the message text after its first space; "a b" on
                // CREATED_DPS is stored as "CREATED_DPS b".
                notices.add(channel + " " + message.substring(message.indexOf(' ') + 1));
            }
        });
        // Subscribes before the tool runs, so no notice is missed.
        pubsub.sync().subscribe("CREATED_DPS", "DELETED_DPS");
        String[] points = {"samplestringdp", "sampleintdp", "sampledoubledp", "samplevectordp", "samplematrixdp", "samplebinarydp"};

        assertTrue(tool(store, CiiOldbSampleDataPointGenerator.class, 0, "-h").contains("mode:create/delete"));
        // Data, pub/sub and external hosts and ports all point at the second data server.
        String created = tool(store, CiiOldbSampleDataPointGenerator.class, 0, "mode:create", "sampleConfig:true",
                "redisHost:" + TestServers.HOST, "pubsubHost:" + TestServers.HOST, "redisExtHost:" + TestServers.HOST,
                "redisPort:" + PORT, "pubsubPort:" + PORT, "redisExtPort:" + PORT, "calcNode:zpb.rr://localhost:3/c");
        for (String point : points) {
            assertTrue(created.contains("cii.oldb:///root/sample/basictypes/" + point), created);
            // The Redis key is the path part of the point's URI.
            assertEquals(1L, TestServers.redis(TestServers.SECOND_DATA_PORT).exists("/root/sample/basictypes/" + point));
        }
        // Six points give six creation notices.
        TestServers.await(() -> notices.size() == 6);
        assertTrue(notices.contains("CREATED_DPS cii.oldb:///root/sample/basictypes/sampleintdp"), notices.toString());
        String testStore = System.getProperty(CiiConfigClient.STORE_PROPERTY);
        CiiConfigClient client = open(store);
        try {
            for (String point : points) {
                assertEquals("cii.oldb:///root/sample/basictypes/" + point, info(client, point).getUri().getValue());
            }
            // Because sampleConfig:true was passed, sampleIntMeta is stored with a maximum of
            // 1000000000.
            assertEquals(1000000000, client.retrieveMetadata(METADATA, "sampleIntMeta", 1, MdOldbNumber.class).getMax());
        } finally {
            close(client, testStore);
        }
        // A second create over existing points must fail with status 1 and name the exception.
        String again = tool(store, CiiOldbSampleDataPointGenerator.class, 1, "mode:create");
        assertTrue(again.contains("ERROR: CiiOldbDpExistsException: "), again);
        // With a redisPort of none the tool must exit with status 1; its output is not checked.
        tool(store, CiiOldbSampleDataPointGenerator.class, 1, "sampleConfig:true", "redisPort:none");

        tool(store, CiiOldbSampleDataPointGenerator.class, 0, "mode:delete");
        assertEquals(0L, TestServers.redis(TestServers.SECOND_DATA_PORT).exists("/root/sample/basictypes/sampleintdp"));
        // Twelve notices are expected: six from creation and six from deletion.
        TestServers.await(() -> notices.size() == 12);
        assertTrue(notices.contains("DELETED_DPS cii.oldb:///root/sample/basictypes/samplebinarydp"), notices.toString());
        pubsub.close();

        // Reopens the tool's store; testStore still holds the property to restore.
        client = open(store);
        try {
            // Deleting the points leaves the calculation nodes in place but removes their info and
            // sampleIntMeta.
            assertEquals(Arrays.asList("zpb.rr://localhost:3/c"), client.retrieveConfig(
                    URI.create("cii.config://remote/oldb/calculationNodes"), CiiOldbSchedulerConfig.class).getCalcNodes().getValue());
            assertNull(info(client, "sampleintdp"));
            assertNull(client.retrieveMetadata(METADATA, "sampleIntMeta", 1, MdOldbNumber.class));
        } finally {
            close(client, testStore);
        }
    }
}
