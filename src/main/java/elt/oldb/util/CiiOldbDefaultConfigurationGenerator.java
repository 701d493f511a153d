/*
 * Builds a default OLDB setup and writes it into the configuration database through
 * CiiConfigClient. main reads hosts, ports and calculation node URIs from "key:value" command-line
 * arguments, with defaults, and wraps each setting in metadata fetched from the remote config
 * root. It assembles a CiiOldbConfigClass and a CiiOldbSchedulerConfig from these. It then enables
 * writing, deletes and re-saves the OLDB config, saves the scheduler config, and saves every entry
 * of the map returned by createDefaultMetaData. createDefaultMetaData builds, without touching the
 * client, one default metadata instance per DefaultMetadata constant used, keyed by its URI under
 * the metadata root.
 */
package elt.oldb.util;

import elt.common.AttributeType;
import elt.config.classes.CiiOldbConfigClass;
import elt.config.classes.CiiOldbSchedulerConfig;
import elt.config.classes.meta.DefaultMetadata;
import elt.config.classes.meta.MdInt32;
import elt.config.classes.meta.MdOldb;
import elt.config.classes.meta.MdOldbArray;
import elt.config.classes.meta.MdOldbBinary;
import elt.config.classes.meta.MdOldbBoolean;
import elt.config.classes.meta.MdOldbMatrix;
import elt.config.classes.meta.MdOldbNumber;
import elt.config.classes.meta.MdOldbString;
import elt.config.classes.meta.MdString;
import elt.config.classes.meta.MdStringArray;
import elt.config.client.CiiConfigClient;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.config.exceptions.CiiConfigDeleteException;
import elt.config.exceptions.CiiConfigForbiddenException;
import elt.config.exceptions.CiiConfigInitializationError;
import elt.config.exceptions.CiiConfigSaveException;
import elt.config.exceptions.CiiConfigWriteDisabledException;
import elt.error.CiiInvalidTypeException;
import elt.error.CiiInvalidURIException;
import elt.oldb.client.redis.CiiOldbRedisClientType;
import elt.oldb.client.util.CiiOldbRedisExternalServerInfo;
import elt.oldb.client.util.CiiOldbRedisServerInfo;
import elt.oldb.client.util.CiiOldbStringUtil;
import elt.oldb.client.util.CiiOldbUriUtils;
import elt.oldb.exceptions.CiiOldbDpConstraintsException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Command-line tool class holding only static members; main writes the configuration and
 * createDefaultMetaData supplies the per-type metadata.
 */
public class CiiOldbDefaultConfigurationGenerator {

  /**
   * Name given to the external Redis server entry stored in the OLDB config.
   */
  private static final String EXT_SERVER_NAME = "testExtRedisServer";
  /**
   * Target URI for the scheduler configuration that lists the calculation node URIs.
   */
  private static final String CALC_NODE_CONFIG_ENDPOINT = "cii.config://remote/oldb/calculationNodes";

  /**
   * Options come in as "name:value" strings and are stored as system properties, so an option
   * given here replaces a system property of the same name. An unparsable port falls back to its
   * default. CiiConfigDataLimitsException from createDefaultMetaData is not caught and leaves main
   * as is.
   */
  public static void main(String[] args)
      throws CiiConfigInitializationError, CiiInvalidURIException, IOException, CiiConfigDataLimitsException {

    // Index-paired with the port names below: entry i of each array describes the same server, and
    // the reads below rely on this order.
    String[] possibleAttributes = {"redisHost","pubsubHost","redisExtHost","largeHost"};
    String[] possibleAttributesPort = {"redisPort","pubsubPort","redisExtPort","largePort"};
    String possibleCalcNode = "calcNode";
    // Help is shown only when "-h" is the sole argument; "-h" mixed with other arguments is loaded
    // like any other entry.
    if (args.length == 1 && args[0].equals("-h")) {
      System.out.println("Tool for writing an OLDB-Setup into the configuration database\n" +
          "  Optional Args: " + String.join(",", possibleAttributes) + "," + String.join(",", possibleAttributesPort) + ", " + possibleCalcNode + "\n" +
          "  Example: (this) redisHost:somehost redisPort:6379\n  " +
          "For multiple calc nodes, the entries must be separated with comma. Ex:" + possibleCalcNode + ":zpb.rr://localhost:9117/calcnode/calcnode1,zpb.rr://localhost:9118/calcnode/calcnode2");
      System.exit(0);
    }
    // The arguments are merged into the live system properties, not into a copy, which is what
    // lets System.getProperty and Integer.getInteger below see them.
    Properties props = System.getProperties();
    // Joining with newlines gives one Properties line per argument, and ':' is a key/value
    // separator in that format: "redisPort:6380" becomes redisPort=6380.
    props.load(new StringReader(String.join("\n", args)));

    String redisHost = System.getProperty(possibleAttributes[0], "localhost");
    String pubsubHost = System.getProperty(possibleAttributes[1], "localhost");
    String redisExtHost = System.getProperty(possibleAttributes[2], "localhost");
    String largeHost = System.getProperty(possibleAttributes[3], "http://localhost");
    // Integer.getInteger decodes the property and returns the default when the property is absent
    // or not a valid integer.
    int redisPort = Integer.getInteger(possibleAttributesPort[0], 6379);
    int pubsubPort = Integer.getInteger(possibleAttributesPort[1], 6379);
    int redisExtPort = Integer.getInteger(possibleAttributesPort[2], 6379);
    int largePort = Integer.getInteger(possibleAttributesPort[3], 9000);

    // Comma-separated list that is split below. The default is a single calculation node.
    String calcNodes = System.getProperty(possibleCalcNode, "zpb.rr://localhost:9117/calcnode/calcnode1");
    // The remaining steps only build objects in memory; nothing is written until the try block
    // below.
    System.out.println("Generating default OLDB configuration...");
    CiiConfigClient configClient = CiiConfigClient.getInstance();

    // The external server is given the fixed name above and the SINGLE client type, whatever the
    // arguments say.
    CiiOldbRedisExternalServerInfo redisExtInfo =
        new CiiOldbRedisExternalServerInfo(EXT_SERVER_NAME, redisExtHost, redisExtPort, CiiOldbRedisClientType.SINGLE);

    // The main data server and the pub/sub server are built the same way, differing only in host
    // and port.
    CiiOldbRedisServerInfo redisInfo = new CiiOldbRedisServerInfo(0L, redisHost, redisPort, CiiOldbRedisClientType.SINGLE);
    CiiOldbRedisServerInfo pubsubInfo = new CiiOldbRedisServerInfo(0L, pubsubHost, pubsubPort, CiiOldbRedisClientType.SINGLE);
    // Each server list holds exactly one entry, the server info's string form, which is what the
    // string-array metadata stores.
    List<String> redisExtArrayValue = new ArrayList<>();
    redisExtArrayValue.add(redisExtInfo.toString());
    List<String> redisArrayValue = new ArrayList<>();
    redisArrayValue.add(redisInfo.toString());
    URI baseUri = URI.create("cii.config://remote/");
    // Every setting below follows the same two steps: fetch a standard metadata template from the
    // remote root, then set this tool's value on it. Each setting gets its own retrieveMetadata
    // call.
    MdStringArray redisArray = configClient.retrieveMetadata(baseUri, "ConfStringArrayStd", 1, MdStringArray.class);
    redisArray.setValue(redisArrayValue);

    MdStringArray redisExtArray = configClient.retrieveMetadata(baseUri, "ConfStringArrayStd", 1, MdStringArray.class);
    redisExtArray.setValue(redisExtArrayValue);

    MdString pubsub = configClient.retrieveMetadata(baseUri, "ConfStringStd", 1, MdString.class);
    pubsub.setValue(pubsubInfo.toString());

    // Reported in the summary below as 10 ms.
    MdInt32 pubSubProcessingInterval = configClient.retrieveMetadata(baseUri, "ConfInt32Std", 1, MdInt32.class);
    pubSubProcessingInterval.setValue(10);

    MdInt32 extValueSizeLimitMd = configClient.retrieveMetadata(baseUri, "ConfInt32Std", 1, MdInt32.class);
    // 128 * 1024 * 1024 = 134217728, printed below as 128 MB.
    extValueSizeLimitMd.setValue(128 * 1024 * 1024);

    MdInt32 hdfsValueSizeLimitMd = configClient.retrieveMetadata(baseUri, "ConfInt32Std", 1, MdInt32.class);
    // 100 * 1024 = 102400, printed below as 100 kb.
    hdfsValueSizeLimitMd.setValue(100 * 1024);

    MdInt32 extRedisKeysExpireTimeMd = configClient.retrieveMetadata(baseUri, "ConfInt32Std", 1, MdInt32.class);
    // Reported in the summary below as 10000 ms.
    extRedisKeysExpireTimeMd.setValue(10000);

    MdString largeStorageLocationMd = configClient.retrieveMetadata(baseUri, "ConfStringStd", 1, MdString.class);
    // Host and port are joined with ':', so a largeHost given without a scheme yields a location
    // without one.
    largeStorageLocationMd.setValue(largeHost + ":" + largePort);

    MdString largeStorageEndpointMd = configClient.retrieveMetadata(baseUri, "ConfStringStd", 1, MdString.class);
    largeStorageEndpointMd.setValue("/");

    MdString largeStorageAccesKeyMd = configClient.retrieveMetadata(baseUri, "ConfStringStd", 1, MdString.class);
    largeStorageAccesKeyMd.setValue("123456789");

    MdString largeStorageSecretKeyMd = configClient.retrieveMetadata(baseUri, "ConfStringStd", 1, MdString.class);
    largeStorageSecretKeyMd.setValue("123456789");

    MdString largeStorageBucketNameMd = configClient.retrieveMetadata(baseUri, "ConfStringStd", 1, MdString.class);
    largeStorageBucketNameMd.setValue("datapoints");

    // The constructor takes its settings by position, and the four MdInt32 values share a type, so
    // swapping two of them would still compile but store each under the other's setting.
    CiiOldbConfigClass ciiOldbConfigClass =
        new CiiOldbConfigClass("defaultOldbConfig", redisArray, redisExtArray, pubsub, pubSubProcessingInterval,
            extValueSizeLimitMd, hdfsValueSizeLimitMd, extRedisKeysExpireTimeMd, largeStorageLocationMd,
            largeStorageEndpointMd, largeStorageAccesKeyMd, largeStorageSecretKeyMd, largeStorageBucketNameMd);

    // Scheduler configuration listing the calculation node URIs
    List<String> calcNodesUris = Arrays.asList(CiiOldbStringUtil.split(calcNodes, ','));
    // Same template as the Redis lists, filled with one string per calculation node URI.
    MdStringArray mdStringArray = configClient.retrieveMetadata(baseUri, "ConfStringArrayStd", 1, MdStringArray.class);
    mdStringArray.setValue(calcNodesUris);
    CiiOldbSchedulerConfig schedulerConfig = new CiiOldbSchedulerConfig("Scheduler configuration", mdStringArray);

    try {
      // Writing must be enabled before the delete and saves that follow.
      configClient.setWriteEnabled(true);
      // The old OLDB config is removed before the new one is saved at the same URI, so the stored
      // config is entirely replaced.
      configClient.deleteConfig(new URI(CiiOldbUriUtils.OLDB_CONFIG_URI), -1);
      configClient.saveTargetConfig(new URI(CiiOldbUriUtils.OLDB_CONFIG_URI), ciiOldbConfigClass);
      System.out.println("Generating calculation service configuration...");
      // Saved after the OLDB config, so a failure here leaves the new OLDB config stored without
      // the scheduler config.
      configClient.saveTargetConfig(new URI(CALC_NODE_CONFIG_ENDPOINT), schedulerConfig);
      // Switched off only after both config saves, just before the metadata instances are written.
      configClient.setDefaultMetadataCheck(false);
      // The map is a HashMap, so the order in which instances are saved is not fixed; each save is
      // independent of the others.
      for (Map.Entry<URI, MdOldb<?>> entry : createDefaultMetaData().entrySet()) {
        configClient.saveMetadata(entry.getKey(), entry.getValue());
      }
    } catch (CiiConfigSaveException | CiiInvalidURIException | CiiConfigWriteDisabledException
        | CiiOldbDpConstraintsException | CiiInvalidTypeException | CiiConfigDeleteException
        | CiiConfigForbiddenException e) {
      // All listed exception types expose getCiiMessage, which goes into the message while the
      // original exception is kept as the cause.
      throw new IllegalStateException("Failed to create default OLDB configuration: " + e.getCiiMessage(), e);
    } catch (URISyntaxException ue) {
      // Raised only by the URI constructors above; its toString is put in the message.
      throw new IllegalStateException("Failed to create default OLDB configuration: " + ue);
    }
    // The interval, size limits and expire time are printed as fixed text, not read from their
    // metadata, so changing the values set above also needs this text changed; the storage
    // settings are read back through getValue.
    System.out.println("Successfully created OLDB configuration with:\n" +
    "Default data server: " + redisHost + ":" + redisPort + " \n" +
    "External data server: " + redisExtHost + ":" + redisExtPort + "\n" +
    "Pub/sub server: " + pubsubHost + ":" + pubsubPort + "\n" +
    "pubSubProcessingInterval: 10ms\n" +
    "extValueSizeLimit: 128 MB\n" +
    "hdfsValueSizeLimit: 100 kb\n" +
    "extRedisKeysExpireTime: 10000 ms\n" +
    "largeStorageLocation: " + largeHost + ":" + largePort + "\n" +
    "largeStorageEndpoint: " + largeStorageEndpointMd.getValue() + "\n" +
    "largeStorageAccessKey: " + largeStorageAccesKeyMd.getValue() + "\n" +
    "largeStorageSecretKey: " + largeStorageSecretKeyMd.getValue() + "\n" +
    "largeStorageBucketName: " + largeStorageBucketNameMd.getValue() + "\n" +
    "calculation node uris: " + calcNodes);
    // Reached only when every save succeeded; failures leave main through the exceptions thrown
    // above.
    System.exit(0);
  }

  /**
   * Each key is CONFIG_METADATA_URI followed by the instance name, and each value uses the same
   * name, so a name change moves both together. Apart from the named value, the instances take
   * null, null, 0l in the same argument positions, and each default value is zero, false, empty or
   * zero-filled.
   */
  public static Map<URI, MdOldb<?>> createDefaultMetaData() throws CiiOldbDpConstraintsException,
      CiiInvalidTypeException, CiiConfigDataLimitsException {
    System.out.println("Generating default OLDB metadata instances...");

    Map<URI, MdOldb<?>> mdMap = new HashMap<>();

    // Boolean default false; the unsigned, binary, vector and matrix entries follow the signed
    // numbers below.
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_BOOL.getMetaDataInstanceName()),
        new MdOldbBoolean(DefaultMetadata.MDI_BOOL.getMetaDataInstanceName(), "default oldb boolean metadata", false,
            null, null, 0l));

    // Signed numbers use the Java box of matching width; the trailing arguments are null, null and
    // an empty string for each of them.
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_INT8.getMetaDataInstanceName()),
        new MdOldbNumber<Byte>(DefaultMetadata.MDI_INT8.getMetaDataInstanceName(),
            "default oldb int8 metadata", (byte) 0, null, null, 0l, null, null, ""));

    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_INT16.getMetaDataInstanceName()),
        new MdOldbNumber<Short>(DefaultMetadata.MDI_INT16.getMetaDataInstanceName(),
            "default oldb int16 metadata", (short) 0, null, null, 0l, null, null, ""));

    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_INT32.getMetaDataInstanceName()),
        new MdOldbNumber<Integer>(DefaultMetadata.MDI_INT32.getMetaDataInstanceName(),
            "default oldb int32 metadata", 0, null, null, 0l, null, null, ""));

    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_INT64.getMetaDataInstanceName()),
        new MdOldbNumber<Long>(DefaultMetadata.MDI_INT64.getMetaDataInstanceName(),
            "default oldb int64 metadata", (long) 0, null, null, 0l, null, null, ""));

    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_SINGLE.getMetaDataInstanceName()),
        new MdOldbNumber<Float>(DefaultMetadata.MDI_SINGLE.getMetaDataInstanceName(),
            "default oldb single metadata", (float) 0, null, null, 0l, null, null, ""));

    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_DOUBLE.getMetaDataInstanceName()),
        new MdOldbNumber<Double>(DefaultMetadata.MDI_DOUBLE.getMetaDataInstanceName(),
            "default oldb double metadata", (double) 0, null, null, 0l, null, null, ""));

    // String default is the empty string; the extra trailing argument is null.
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_STRING.getMetaDataInstanceName()),
        new MdOldbString(DefaultMetadata.MDI_STRING.getMetaDataInstanceName(), "default oldb string metadata", "",
            null, null, 0l, null));

    // Unsigned types reuse the signed Java box of the same width (Byte for uint8, up to Long for
    // uint64). The constructor arguments match the signed entry except for name and description,
    // and setGenType is the only shown step that records the unsigned type, so it must run before
    // the instance is put in the map.
    MdOldbNumber<Byte> uint8MdOldbNumber =
        new MdOldbNumber<Byte>(DefaultMetadata.MDI_UINT8.getMetaDataInstanceName(), "default oldb uint8 metadata",
            (byte) 0, null, null, 0l, null, null, "");
    uint8MdOldbNumber.setGenType(AttributeType.UINT8);
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_UINT8.getMetaDataInstanceName()),
        uint8MdOldbNumber);

    MdOldbNumber<Short> uint16MdOldbNumber =
        new MdOldbNumber<Short>(DefaultMetadata.MDI_UINT16.getMetaDataInstanceName(), "default oldb uint16 metadata",
            (short) 0, null, null, 0l, null, null, "");
    uint16MdOldbNumber.setGenType(AttributeType.UINT16);
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_UINT16.getMetaDataInstanceName()),
        uint16MdOldbNumber);

    MdOldbNumber<Integer> uint32MdOldbNumber =
        new MdOldbNumber<Integer>(DefaultMetadata.MDI_UINT32.getMetaDataInstanceName(), "default oldb uint32 metadata",
            0, null, null, 0l, null, null, "");
    uint32MdOldbNumber.setGenType(AttributeType.UINT32);
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_UINT32.getMetaDataInstanceName()),
        uint32MdOldbNumber);

    MdOldbNumber<Long> uint64MdOldbNumber =
        new MdOldbNumber<Long>(DefaultMetadata.MDI_UINT64.getMetaDataInstanceName(), "default oldb uint64 metadata",
            (long) 0, null, null, 0l, null, null, "");
    uint64MdOldbNumber.setGenType(AttributeType.UINT64);
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_UINT64.getMetaDataInstanceName()),
        uint64MdOldbNumber);

    // getBytes uses the platform default charset, and wrap keeps the array as the buffer's content
    // with position 0 and limit equal to its length.
    ByteBuffer binaryValue = ByteBuffer.wrap("This is default value for byte data point.".getBytes());
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_BINARY.getMetaDataInstanceName()),
        new MdOldbBinary(DefaultMetadata.MDI_BINARY.getMetaDataInstanceName(), "default oldb binary metadata", binaryValue,
            null, null, 0l));

    // Each vector holds four default elements, and the element Class is passed explicitly because
    // the generic element type is erased at run time.
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_VECTOR_INT16.getMetaDataInstanceName()), new MdOldbArray<Short>(DefaultMetadata.MDI_VECTOR_INT16.getMetaDataInstanceName(), "default oldb short vector metadata", Arrays.asList((short) 0, (short) 0, (short) 0, (short) 0), null, null, 0l, Short.class));
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_VECTOR_INT32.getMetaDataInstanceName()), new MdOldbArray<Integer>(DefaultMetadata.MDI_VECTOR_INT32.getMetaDataInstanceName(), "default oldb int vector metadata", Arrays.asList(0, 0, 0, 0), null, null, 0l, Integer.class));
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_VECTOR_INT64.getMetaDataInstanceName()), new MdOldbArray<Long>(DefaultMetadata.MDI_VECTOR_INT64.getMetaDataInstanceName(), "default oldb long vector metadata", Arrays.asList((long)0, (long)0, (long)0, (long)0), null, null, 0l, Long.class));
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_VECTOR_SINGLE.getMetaDataInstanceName()), new MdOldbArray<Float>(DefaultMetadata.MDI_VECTOR_SINGLE.getMetaDataInstanceName(), "default oldb single vector metadata", Arrays.asList((float)0, (float)0, (float)0, (float)0), null, null, 0l, Float.class));
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_VECTOR_DOUBLE.getMetaDataInstanceName()), new MdOldbArray<Double>(DefaultMetadata.MDI_VECTOR_DOUBLE.getMetaDataInstanceName(), "default oldb double vector metadata", Arrays.asList((double) 0, 0.0, 0.0, 0.0), null, null, 0l, Double.class));
    // String vectors default to four "0" strings, not empty strings.
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_VECTOR_STRING.getMetaDataInstanceName()), new MdOldbArray<String>(DefaultMetadata.MDI_VECTOR_STRING.getMetaDataInstanceName(), "default oldb string vector metadata", Arrays.asList("0", "0", "0", "0"), null, null, 0l, String.class));

    // Each matrix holds eight default elements in one flat list, followed by the element class and
    // a trailing 4.
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_MATRIX_INT16.getMetaDataInstanceName()), new  MdOldbMatrix<Short>(DefaultMetadata.MDI_MATRIX_INT16.getMetaDataInstanceName(),"default oldb short matrix metadata", Arrays.asList((short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0), null, null, 0l, Short.class, 4));
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_MATRIX_INT32.getMetaDataInstanceName()), new  MdOldbMatrix<Integer>(DefaultMetadata.MDI_MATRIX_INT32.getMetaDataInstanceName(), "default oldb int matrix metadata", Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0), null, null, 0l, Integer.class, 4));
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_MATRIX_INT64.getMetaDataInstanceName()), new  MdOldbMatrix<Long>(DefaultMetadata.MDI_MATRIX_INT64.getMetaDataInstanceName(), "default oldb int matrix metadata", Arrays.asList((long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0, (long) 0), null, null, 0l, Long.class, 4));
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_MATRIX_SINGLE.getMetaDataInstanceName()), new  MdOldbMatrix<Float>(DefaultMetadata.MDI_MATRIX_SINGLE.getMetaDataInstanceName(), "default oldb int matrix metadata", Arrays.asList((float) 0, (float) 0, (float)0, (float)0, (float)0, (float)0, (float)0, (float)0), null, null, 0l, Float.class, 4));
    mdMap.put(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI + DefaultMetadata.MDI_MATRIX_DOUBLE.getMetaDataInstanceName()), new  MdOldbMatrix<Double>(DefaultMetadata.MDI_MATRIX_DOUBLE.getMetaDataInstanceName(), "default oldb int matrix metadata", Arrays.asList(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0), null, null, 0l, Double.class, 4));

    // The map is returned unsaved; main stores its entries one by one.
    return mdMap;
  }

}
