/*
 * start() brings up child redis-server processes and forms a cluster with redis-cli. It waits
 * until every server answers and every cluster node reports an ok state. It then wipes the
 * configuration store directory and writes the OLDB config and the default metadata there.
 * redis-server and redis-cli must be on the path, and the store property must be set before
 * start(). run and await are the helpers that drive the command-line tools, and redis(int) gives
 * tests direct access to any of the servers.
 */
package elt.oldb;

import elt.config.classes.CiiOldbConfigClass;
import elt.config.classes.meta.MdOldb;
import elt.config.classes.meta.MdString;
import elt.config.classes.meta.MdStringArray;
import elt.config.client.CiiConfigClient;
import elt.oldb.client.redis.CiiOldbRedisClientType;
import elt.oldb.client.redis.RedisStringByteCodec;
import elt.oldb.client.util.CiiOldbRedisExternalServerInfo;
import elt.oldb.client.util.CiiOldbRedisServerInfo;
import elt.oldb.client.util.CiiOldbUriUtils;
import elt.oldb.util.CiiOldbDefaultConfigurationGenerator;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.sync.RedisCommands;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts, once for all tests of a run, the Redis servers they use on loopback ports: two data
 * servers (the first also the pub/sub server), an external server and a three-node cluster. The
 * test configuration store gets an OLDB config naming them and the default metadata.
 */
public final class TestServers {
    public static final String HOST = "127.0.0.1";
    public static final int DATA_PORT = 46379;
    public static final int SECOND_DATA_PORT = 46380;
    public static final int EXTERNAL_PORT = 46381;
    /**
     * Each cluster node keeps its own nodes-<port>.conf in the temporary directory, so the three
     * nodes do not share cluster state.
     */
    public static final int[] CLUSTER_PORTS = {47001, 47002, 47003};
    public static final String EXTERNAL_ALIAS = "testExternal";

    /**
     * Filled by redis(dir, ...), and destroyed by the shutdown hook when the JVM exits.
     */
    private static final List<Process> servers = new ArrayList<>();
    /**
     * Read and written only inside the synchronized start(). It is set only after every step has
     * succeeded, so a start that throws leaves it false and a later call tries again.
     */
    private static boolean started;

    private TestServers() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // The hook is registered before any server is started, so processes started before a
        // failure are still destroyed on exit.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> servers.forEach(Process::destroy)));
        Path dir = Files.createTempDirectory("oldb-redis");
        for (int port : new int[] {DATA_PORT, SECOND_DATA_PORT, EXTERNAL_PORT}) {
            redis(dir, port);
        }
        List<String> create = new ArrayList<>(Arrays.asList("redis-cli", "--cluster", "create"));
        for (int port : CLUSTER_PORTS) {
            redis(dir, port, "--cluster-enabled", "yes", "--cluster-config-file", "nodes-" + port + ".conf");
            create.add(HOST + ":" + port);
        }
        // With zero replicas all three nodes are masters sharing the hash slots, and --cluster-yes
        // answers the confirmation prompt that would otherwise block.
        create.addAll(Arrays.asList("--cluster-replicas", "0", "--cluster-yes"));
        run(create.toArray(new String[0]));
        // Creation can return before every node sees the cluster as ok, so each node is polled
        // until it reports cluster_state:ok.
        for (int port : CLUSTER_PORTS) {
            await(() -> run("redis-cli", "-p", String.valueOf(port), "cluster", "info").contains("cluster_state:ok"));
        }
        writeConfig();
        started = true;
    }

    /** Commands on a loopback Redis server, over a connection of their own. */
    public static RedisCommands<String, byte[]> redis(int port) {
        // Each call creates a new client and connection with the String-key, byte-array-value
        // codec.
        return RedisClient.create("redis://" + HOST + ":" + port).connect(new RedisStringByteCodec()).sync();
    }

    /** Runs a command and gives what it printed; fails on a non-zero exit status. */
    public static String run(String... command) {
        try {
            // stderr is merged into stdout, so the failure message includes the tool's error
            // output.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Output is read to the end before waitFor, so the child cannot block on a full pipe.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", command) + " failed: " + output);
            }
            return output;
        } catch (Exception e) {
            // This also wraps the IllegalStateException thrown above, so callers see
            // IllegalStateException both for a non-zero exit and for a process that cannot be
            // started.
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so it runs at least once, and then
            // again every 20 ms until it holds or ten seconds pass.
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }

    private static void redis(Path dir, int port, String... options) throws Exception {
        // Stops any server already on the port, for example one left over from an earlier run. Its
        // exit status is not checked, so an empty port is no error.
        new ProcessBuilder("redis-cli", "-p", String.valueOf(port), "shutdown", "nosave").start().waitFor();
        // An empty save and no append-only file mean nothing is persisted, and the working files
        // go into the temporary directory.
        List<String> command = new ArrayList<>(Arrays.asList("redis-server", "--port", String.valueOf(port),
                "--bind", HOST, "--save", "", "--appendonly", "no", "--dir", dir.toString()));
        command.addAll(Arrays.asList(options));
        servers.add(new ProcessBuilder(command).redirectOutput(dir.resolve(port + ".log").toFile()).start());
        // Until the server listens, redis-cli exits non-zero and run throws; that is treated here
        // as not ready yet.
        await(() -> {
            try {
                return run("redis-cli", "-p", String.valueOf(port), "ping").contains("PONG");
            } catch (IllegalStateException e) {
                return false;
            }
        });
    }

    private static void writeConfig() throws Exception {
        // Paths.get throws a NullPointerException when the store property is not set.
        Path store = Paths.get(System.getProperty(CiiConfigClient.STORE_PROPERTY));
        if (Files.exists(store)) {
            try (Stream<Path> files = Files.walk(store)) {
                // Reverse order deletes the files inside a directory before the directory itself,
                // so the whole store, including its root, is removed.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        CiiConfigClient client = CiiConfigClient.getInstance();
        URI base = URI.create("cii.config://remote/");
        MdStringArray servers = client.retrieveMetadata(base, "ConfStringArrayStd", 1, MdStringArray.class);
        // Orders 0 and 1 place the two data servers by position.
        servers.setValue(Arrays.asList(
                new CiiOldbRedisServerInfo(0, HOST, DATA_PORT, CiiOldbRedisClientType.SINGLE).toString(),
                new CiiOldbRedisServerInfo(1, HOST, SECOND_DATA_PORT, CiiOldbRedisClientType.SINGLE).toString()));
        MdStringArray external = client.retrieveMetadata(base, "ConfStringArrayStd", 1, MdStringArray.class);
        external.setValue(Arrays.asList(
                new CiiOldbRedisExternalServerInfo(EXTERNAL_ALIAS, HOST, EXTERNAL_PORT, CiiOldbRedisClientType.SINGLE).toString()));
        MdString pubsub = client.retrieveMetadata(base, "ConfStringStd", 1, MdString.class);
        // The pub/sub server is the first data server.
        pubsub.setValue(new CiiOldbRedisServerInfo(0, HOST, DATA_PORT, CiiOldbRedisClientType.SINGLE).toString());
        MdString bucket = client.retrieveMetadata(base, "ConfStringStd", 1, MdString.class);
        bucket.setValue("datapoints");
        CiiOldbConfigClass config = new CiiOldbConfigClass();
        config.setRedisServers(servers);
        config.setRedisServersExternal(external);
        config.setPubSubServerInfo(pubsub);
        config.setLargeStorageBucketName(bucket);
        // Only the servers and the bucket are filled in; every other config field keeps its
        // default.
        client.saveTargetConfig(URI.create(CiiOldbUriUtils.OLDB_CONFIG_URI), config);
        // Each default metadata object is saved under the URI that keys it.
        for (Map.Entry<URI, MdOldb<?>> entry : CiiOldbDefaultConfigurationGenerator.createDefaultMetaData().entrySet()) {
            client.saveMetadata(entry.getKey(), entry.getValue());
        }
    }
}
