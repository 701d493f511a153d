/*
 * Command-line tool that either fills the OLDB with six sample data points (string, int, double,
 * float vector, float matrix and binary) or removes them again. main parses key:value arguments
 * and can first write an OLDB and scheduler configuration through the config client. It then
 * builds metadata objects, saves them, and creates data points that refer to them by instance name
 * and metadata class name. Every method is static and they share state through static fields.
 * createMetaData fills the metadata objects and their URIs, and initializeDpUris fills the data
 * point URIs; createDataPoints and cleanUp read both, so they must run after those two.
 */
package elt.oldb.util;

import elt.config.classes.CiiOldbConfigClass;
import elt.config.classes.CiiOldbSchedulerConfig;
import elt.config.classes.meta.MdInt32;
import elt.config.classes.meta.MdOldbArray;
import elt.config.classes.meta.MdOldbBinary;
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
import elt.oldb.client.CiiOldb;
import elt.oldb.client.CiiOldbDataPoint;
import elt.oldb.client.impl.CiiOldbImp;
import elt.oldb.client.redis.CiiOldbRedisClientType;
import elt.oldb.client.util.CiiOldbRedisExternalServerInfo;
import elt.oldb.client.util.CiiOldbRedisServerInfo;
import elt.oldb.client.util.CiiOldbUriUtils;
import elt.oldb.exceptions.CiiOldbConfigError;
import elt.oldb.exceptions.CiiOldbCyclicDependencyException;
import elt.oldb.exceptions.CiiOldbDpConstraintsException;
import elt.oldb.exceptions.CiiOldbDpExistsException;
import elt.oldb.exceptions.CiiOldbDpQualityException;
import elt.oldb.exceptions.CiiOldbDpUndefinedException;
import elt.oldb.exceptions.CiiOldbExpressionException;
import elt.oldb.exceptions.CiiOldbInitializationError;
import elt.oldb.exceptions.CiiOldbStorageError;
import elt.oldb.exceptions.CiiOldbURIException;
import elt.oldb.exceptions.CiiOldbUndefinedMetadataException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class CiiOldbSampleDataPointGenerator {
  
    /**
     * Common prefix of the six sample data point URIs; for example, uriStringInt becomes
     * "cii.oldb:/root/sample/basictypes/sampleIntDp".
     */
    private static final String URI_PATH = "cii.oldb:/root/sample/basictypes/";
    private static final String uriStringStr = URI_PATH + "sampleStringDp";
    private static final String uriStringInt = URI_PATH + "sampleIntDp";
    private static final String uriStringDouble = URI_PATH + "sampleDoubleDp";
    private static final String uriStringVec = URI_PATH + "sampleVectorDp";
    private static final String uriStringMatrix = URI_PATH + "sampleMatrixDp";
    private static final String uriStringBinary = URI_PATH +  "sampleBinaryDp";

    /**
     * Data point URIs, set only by initializeDpUris from the string constants above; they stay
     * null until it runs.
     */
    private static URI sampleUriStr;
    private static URI sampleUriInt;
    private static URI sampleUriDouble;
    private static URI sampleUriVec;
    private static URI sampleUriMatrix;
    private static URI sampleUriBinary;

    /**
     * Results of createDataPoints, one per sample type; they are assigned there and not read
     * anywhere else in this class.
     */
    private static CiiOldbDataPoint<String> pointStr;
    private static CiiOldbDataPoint<Integer> pointInt;
    private static CiiOldbDataPoint<Double> pointDouble;
    private static CiiOldbDataPoint<List<Float>> pointVec;
    private static CiiOldbDataPoint<List<Float>> pointMatrix;
    private static CiiOldbDataPoint<ByteBuffer> pointBinary;

    /**
     * Config service URIs under which each metadata object is saved or deleted, built by
     * initializeMetaUris from the objects' instance names, so they need the metadata fields below
     * to be set first.
     */
    private static URI sampleMetaUriStr;
    private static URI sampleMetaUriInt;
    private static URI sampleMetaUriDouble;
    private static URI sampleMetaUriVec;
    private static URI sampleMetaUriMatrix;
    private static URI sampleMetaUriBinary;
    
    /**
     * Metadata objects built by createMetaData; createDataPoints and cleanUp read their instance
     * names, so both need createMetaData to have run.
     */
    private static MdOldbString metadataStr;
    private static MdOldbNumber<Integer> metadataInt;
    private static MdOldbNumber<Double> metadataDouble;
    private static MdOldbArray<Float> metadataVec;
    private static MdOldbMatrix<Float> metadataMatrix;
    private static MdOldbBinary metadataBinary;
    
    /**
     * Config service location where createConfig saves the scheduler configuration holding the
     * calculation node list.
     */
    private static final String CALC_NODE_CONFIG_ENDPOINT = "cii.config://remote/oldb/calculationNodes";

    /**
     * Main method for creating or deleting sample store contents.
     * 
     * Accepted Args: 
     *              [redisHost, pubsubHost, redisExtHost, largeHost ...],
     *              [redisPort,pubsubPort, redisExtPort, largePort, ...],
     *              calcNode, 
     *              mode,  // create / delete
     *              sampleConfig // : true/false, create sample configs?
     *
     * @param args
     * @throws Exception 
     */
    public static void main(String[] args) throws Exception {
        try {
            String[] hostKeys = {"redisHost", "pubsubHost", "redisExtHost", "largeHost"};
            String[] portKeys = {"redisPort", "pubsubPort", "redisExtPort", "largePort"};
            String calcNodeKey = "calcNode";
            String modeKey ="mode";
            String sampleConfigKey="sampleConfig";

            // Only a lone "-h" argument prints usage; "-h" mixed with other arguments falls
            // through and is parsed as a property instead.
            if( args.length==1 && args[0].equals("-h")) {
                System.out.println("Tool for creating or deleting a sample set of Data Points in the OLDB\n "
                        + " Optional Args: " + String.join(",", hostKeys ) + "," + String.join(",", portKeys ) + ", " +calcNodeKey+ "," + modeKey + "," + sampleConfigKey + "\n "
                                + " Example: (this) " + hostKeys[0]+ ":somehost " + portKeys[0]+ ":6379 " + modeKey + ":create/delete " + 
                                sampleConfigKey + ":true/false");
                // System.exit halts the JVM, so the finally block that closes the clients does not
                // run on this path.
                System.exit(0);
            }

            Properties properties = new Properties();
            // Joining the arguments with newlines makes each one a line in Properties format,
            // where ':' or '=' separates key and value; for example, the args "mode:delete" and
            // "redisPort:6380" yield mode=delete and redisPort=6380.
            properties.load(new StringReader(String.join("\n", args)));

            // Any mode other than exactly "delete", including a missing one, takes the create path
            // below.
            String mode = properties.getProperty( modeKey, "create" );
            // Boolean.valueOf gives true only for "true" in any letter case, so a missing or
            // misspelled value skips writing the configuration.
            Boolean sampleConfig = Boolean.valueOf( properties.getProperty(sampleConfigKey, "false") );

            // Delete needs the same URIs and metadata names that create used. It builds the data
            // point URIs and the metadata objects without saving them (false), and only then does
            // cleanUp remove everything.
            if ( mode.equals("delete") )
            {
                System.out.println("Deleting sample data points.");
                initializeDpUris();
                createMetaData(false);
                cleanUp();
                // As with help, exiting here skips the finally block.
                System.exit(0);
            }

            if ( sampleConfig )
            {
                // Hosts default to localhost when their key is absent.
                String redisHost = properties.getProperty(hostKeys[0], "localhost");
                String pubsubHost = properties.getProperty(hostKeys[1], "localhost");
                String redisExtHost = properties.getProperty(hostKeys[2], "localhost");
                String largeHost = properties.getProperty(hostKeys[3], "localhost");
                
                // getOrDefault returns Object, so the value is cast to String and parsed. The
                // first three ports default to 6379 and largePort to 9870.
                int redisPort =  Integer.valueOf((String) properties.getOrDefault(portKeys[0], "6379" ));
                int pubsubPort =  Integer.valueOf((String) properties.getOrDefault(portKeys[1], "6379" ));
                int redisExtPort =  Integer.valueOf((String) properties.getOrDefault(portKeys[2], "6379" ));
                int largePort =  Integer.valueOf((String) properties.getOrDefault(portKeys[3], "9870" ));
                
                // Used as the single calculation node entry in the scheduler configuration.
                String calcNode = properties.getProperty(calcNodeKey, "zpb.rr://0.0.0.0:9117/calcnode/1");

                System.out.println("Creating sample OLDB configuration.");
                // The configuration is written before any metadata or data points, and only when
                // sampleConfig is true.
                createConfig( redisHost, redisPort, pubsubHost, pubsubPort, redisExtHost, redisExtPort, largeHost, largePort, calcNode );

            }

            // The metadata must exist before createDataPoints runs, because it reads the metadata
            // fields and names them when creating each point.
            createMetaData(true);
            System.out.println("Creating sample data points.");
            createDataPoints();


        } catch (IOException | CiiConfigInitializationError | CiiConfigDataLimitsException | CiiInvalidURIException
                | CiiOldbURIException | CiiOldbDpExistsException | CiiOldbCyclicDependencyException
                | CiiOldbExpressionException | CiiOldbDpQualityException | CiiOldbDpConstraintsException
                | CiiOldbUndefinedMetadataException | CiiOldbStorageError | CiiOldbConfigError
                | CiiOldbInitializationError | CiiConfigWriteDisabledException | CiiConfigDeleteException
                | CiiOldbDpUndefinedException | CiiConfigSaveException | CiiInvalidTypeException e ) {
            // Every listed exception ends the run with exit status 1, and that System.exit also
            // keeps the finally block from running.
            System.out.print("ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage() );
            System.exit(1);
        } finally {
            // Runs when the try block completes or when an unlisted exception escapes it, and
            // closes both singleton clients.
            System.out.println("Closing clients");
            CiiConfigClient.getInstance().close();
            CiiOldbImp.getInstance().close();
        }
        // Reached only when the try completed: an unlisted exception, such as a
        // NumberFormatException from a port value, leaves main and ends the JVM with a failure.
        System.exit(0);

    }


    /** Creates OLDB sample oldb config and scheduler config
     * 
     * @param redisHost
     * @param redisPort
     * @param pubsubHost
     * @param pubsubPort
     * @param redisExtHost
     * @param redisExtPort
     * @param largeHost
     * @param largePort
     * @param calcNode
     * @throws Exception
     */
    private static void createConfig( String redisHost, int redisPort, String pubsubHost, int pubsubPort,
            String redisExtHost, int redisExtPort, String largeHost, int largePort, String calcNode) throws Exception {

        // The same singleton config client is used by createMetaData and cleanUp and is closed in
        // main.
        CiiConfigClient configClient = CiiConfigClient.getInstance();

        // The external server entry carries the fixed name sampleExternalServer and a single-node
        // client type, built from the redisExt host and port.
        CiiOldbRedisExternalServerInfo externalServerInfo = 
                new CiiOldbRedisExternalServerInfo( "sampleExternalServer" , redisExtHost, redisExtPort, CiiOldbRedisClientType.SINGLE );

        CiiOldbRedisServerInfo redisServerInfo = 
                new CiiOldbRedisServerInfo( 0, redisHost, redisPort, CiiOldbRedisClientType.SINGLE );

        CiiOldbRedisServerInfo pubsubServerInfo = 
                new CiiOldbRedisServerInfo( 0, pubsubHost, pubsubPort, CiiOldbRedisClientType.SINGLE );

        // The config class stores server entries as strings, so each server info is reduced to its
        // toString form inside a one-element list.
        List<String> externalServerList = new ArrayList<String>();
        externalServerList.add( externalServerInfo.toString() );

        List<String> redisServerList = new ArrayList<String>();
        redisServerList.add( redisServerInfo.toString() );


        // Each configuration field below is a metadata object fetched from the config root by type
        // name (string array, string or 32-bit int) with the number 1, then given its value with
        // setValue.
        URI uri = URI.create( "cii.config://remote/");
        MdStringArray redisServerArray = configClient.retrieveMetadata(uri,"ConfStringArrayStd",1,MdStringArray.class);
        redisServerArray.setValue( redisServerList );

        MdStringArray externalServerArray = configClient.retrieveMetadata(uri,"ConfStringArrayStd",1,MdStringArray.class);
        externalServerArray.setValue( externalServerList );

        MdString pubsubServerString = configClient.retrieveMetadata(uri,"ConfStringStd",1,MdString.class);
        pubsubServerString.setValue( pubsubServerInfo.toString() );

        MdInt32 pubSubIntervalConfig = configClient.retrieveMetadata(uri,"ConfInt32Std",1,MdInt32.class);
        pubSubIntervalConfig.setValue( 10 );

        MdInt32 extSizeLimitConfig = configClient.retrieveMetadata(uri,"ConfInt32Std",1,MdInt32.class);
        extSizeLimitConfig.setValue( 128 );

        MdInt32 hdfsSizeLimitConfig = configClient.retrieveMetadata(uri,"ConfInt32Std",1,MdInt32.class);
        hdfsSizeLimitConfig.setValue( 1024 );
        
        MdInt32 extExpireTimeConfig = configClient.retrieveMetadata(uri,"ConfInt32Std",1,MdInt32.class);
        extExpireTimeConfig.setValue( 10000 );

        MdString largeLocationString = configClient.retrieveMetadata(uri,"ConfStringStd",1,MdString.class);
        // Combines host and port as "host:port"; with the defaults this is "localhost:9870".
        largeLocationString.setValue( String.format( "%s:%d" , largeHost, largePort) );
                
        MdString  pathString = configClient.retrieveMetadata(uri,"ConfStringStd",1,MdString.class);
        pathString.setValue( "/" );
        
        MdString  accessKeyString = configClient.retrieveMetadata(uri,"ConfStringStd",1,MdString.class);
        accessKeyString.setValue( "123456789" );
        
        MdString  secretKeyString = configClient.retrieveMetadata(uri,"ConfStringStd",1,MdString.class);
        secretKeyString.setValue( "123456789" );
        
        MdString  dataPointsString = configClient.retrieveMetadata(uri,"ConfStringStd",1,MdString.class);
                        dataPointsString.setValue( "datapoints" );
        


        // The constructor is positional, so the argument order must match its field order;
        // swapping two values of the same metadata type would still compile.
        CiiOldbConfigClass configClass = new CiiOldbConfigClass( "oldbConfigClass", 
                redisServerArray, externalServerArray, pubsubServerString, pubSubIntervalConfig, extSizeLimitConfig, hdfsSizeLimitConfig,extExpireTimeConfig, largeLocationString, pathString, accessKeyString, secretKeyString, dataPointsString );

        // Scheduler config
        List<String> calcNodeList = Arrays.asList(calcNode);

        MdStringArray calcNodeArray = configClient.retrieveMetadata(uri,"ConfStringArrayStd",1,MdStringArray.class);

        calcNodeArray.setValue( calcNodeList );

        // The scheduler config wraps the one-element calculation node array built just above.
        CiiOldbSchedulerConfig schedulerConfig = new CiiOldbSchedulerConfig("Scheduler configuration", calcNodeArray  );

        // enable writing to the config service
        configClient.setWriteEnabled(true);

        // Writes are enabled first, because the delete and both saves below need it.
        try
        {
            // Delete old configs
            configClient.deleteConfig(new URI( CiiOldbUriUtils.OLDB_CONFIG_URI ), -1 );
            // Delete and scheduler save share this try. If the delete throws
            // CiiConfigDeleteException, the scheduler save is skipped, the stack trace is printed,
            // and the method still goes on to save the OLDB config.
            configClient.saveTargetConfigWithMetadata( new URI( CALC_NODE_CONFIG_ENDPOINT ) , schedulerConfig) ;

        } catch(CiiConfigDeleteException e)
        {
            // Any other exception from these two calls is not caught here and leaves createConfig
            // before the OLDB config is saved.
            e.printStackTrace();
        }

        // (re) writing config
        configClient.saveTargetConfig( new URI( CiiOldbUriUtils.OLDB_CONFIG_URI ) , configClass ) ;

    }

    /** Initialize metadata and save it to database if saveMetadata=true
     * @param saveMetadata if true, metadata will be saved to database, if false, only Java Objects with metadata will be created
     * @throws CiiOldbDpConstraintsException
     * @throws CiiInvalidTypeException
     * @throws CiiConfigSaveException
     * @throws CiiConfigWriteDisabledException
     * @throws CiiInvalidURIException
     * @throws CiiConfigInitializationError
     * @throws CiiConfigDataLimitsException
     * @throws CiiConfigForbiddenException
     */
    private static void createMetaData( boolean saveMetadata ) throws CiiOldbDpConstraintsException, CiiInvalidTypeException,
    CiiConfigSaveException, CiiConfigWriteDisabledException, CiiInvalidURIException, CiiConfigInitializationError, CiiConfigDataLimitsException, CiiConfigForbiddenException {

        // When saveMetadata is false the client is fetched but not used.
        CiiConfigClient configClient = CiiConfigClient.getInstance();
        
        metadataInt = new MdOldbNumber<Integer>( "sampleIntMeta", "comment", Integer.valueOf(0), null, null, (long) 0,
                                                 Integer.valueOf(0), Integer.valueOf(1000000000), "");
        
        // Five allowed strings for the string metadata; the string passed just after the comment
        // argument, "ABCDEFG", is also the last entry of this list.
        List<String> metadataStrValues = Arrays.asList("a", "b", "c", "default", "ABCDEFG");
        metadataStr = new MdOldbString( "sampleStringMeta", "comment", "ABCDEFG", null, null, 0L, metadataStrValues);
                                           
        metadataDouble = new MdOldbNumber<Double>( "sampleDoubleMeta", "comment" ,  Double.valueOf(12.34d), null, null, (long) 0,
                                                   0.0d, 20.0d , "");

        // The same four-element list [1, 2, 3, 4] serves as the value for both the vector and the
        // matrix metadata; the matrix constructor also receives the extra argument 2.
        ArrayList<Float> vectorValues = new ArrayList<Float>(); 
        vectorValues.add(1f);
        vectorValues.add(2f);
        vectorValues.add(3f);
        vectorValues.add(4f);
        metadataVec = new  MdOldbArray<Float>( "sampleVectorMeta", null, vectorValues, null, null, (long) 0, Float.class);
        
        metadataMatrix = new MdOldbMatrix<Float>("sampleMatrixMeta", "comment", vectorValues, null, null, (long) 0,Float.class, 2 );
        
        // getBytes() without a charset uses the platform default charset to encode this text as
        // the binary metadata's value.
        ByteBuffer defaultBuffer = ByteBuffer.wrap( "This is default value for sample byte data point.".getBytes() );
        metadataBinary = new MdOldbBinary("sampleBinaryMeta", null, defaultBuffer, null, null, (long) 0  );

        
        // Must come after all six objects exist, since each URI is built from an object's instance
        // name.
        initializeMetaUris();
        
        if(saveMetadata)
        {
            // Write access is enabled before the six saves. If one save throws, the saves after it
            // are skipped.
            configClient.setWriteEnabled(true);
            
            configClient.saveMetadata(sampleMetaUriStr, metadataStr);
            configClient.saveMetadata(sampleMetaUriInt, metadataInt);
            configClient.saveMetadata(sampleMetaUriDouble, metadataDouble);
            configClient.saveMetadata(sampleMetaUriVec, metadataVec);
            configClient.saveMetadata(sampleMetaUriMatrix, metadataMatrix);
            configClient.saveMetadata(sampleMetaUriBinary, metadataBinary);
        }
    }

    /**
     * Converts the six constant strings into OLDB URIs through makeOldbUri; main's delete path and
     * createDataPoints both call it before the URI fields are read.
     */
    private static void initializeDpUris() throws CiiOldbURIException {
        sampleUriStr = CiiOldbUriUtils.makeOldbUri(URI.create(uriStringStr));
        sampleUriInt = CiiOldbUriUtils.makeOldbUri(URI.create(uriStringInt));
        sampleUriDouble = CiiOldbUriUtils.makeOldbUri(URI.create(uriStringDouble));
        sampleUriVec = CiiOldbUriUtils.makeOldbUri(URI.create(uriStringVec));
        sampleUriMatrix = CiiOldbUriUtils.makeOldbUri(URI.create(uriStringMatrix));
        sampleUriBinary = CiiOldbUriUtils.makeOldbUri(URI.create(uriStringBinary));
    }

    /**
     * Concatenates the config metadata prefix with each object's instance name. A null metadata
     * field here causes a NullPointerException, which is why createMetaData calls this only after
     * building them.
     */
    private static void initializeMetaUris()
    {
        
        sampleMetaUriStr =URI.create( CiiOldbUriUtils.CONFIG_METADATA_URI + metadataStr.getMetadataInstanceName());
        sampleMetaUriInt =URI.create( CiiOldbUriUtils.CONFIG_METADATA_URI + metadataInt.getMetadataInstanceName());
        sampleMetaUriDouble =URI.create( CiiOldbUriUtils.CONFIG_METADATA_URI + metadataDouble.getMetadataInstanceName());
        sampleMetaUriVec =URI.create( CiiOldbUriUtils.CONFIG_METADATA_URI + metadataVec.getMetadataInstanceName());
        sampleMetaUriMatrix =URI.create( CiiOldbUriUtils.CONFIG_METADATA_URI + metadataMatrix.getMetadataInstanceName());
        sampleMetaUriBinary = URI.create( CiiOldbUriUtils.CONFIG_METADATA_URI + metadataBinary.getMetadataInstanceName());
    }
    
    /**
     * Creates the six data points in the order string, int, double, vector, matrix, binary; an
     * exception on one stops the rest, and those already created remain.
     */
    private static void createDataPoints()
                    throws CiiOldbURIException, CiiOldbDpExistsException, CiiOldbCyclicDependencyException,
                            CiiOldbExpressionException, CiiOldbDpQualityException, CiiOldbDpConstraintsException,
                            CiiOldbUndefinedMetadataException, CiiOldbStorageError, CiiOldbConfigError,
                            CiiOldbInitializationError {
        // Called here as well, so the create path does not depend on main having set the URIs.
        initializeDpUris();
        
        CiiOldb oldb = CiiOldbImp.getInstance();
        
        System.err.println("creating first...");
        // Each point is tied to its metadata by instance name and by the metadata class's simple
        // name. Generic arguments are erased, so the int and double points both pass
        // "MdOldbNumber".
        pointStr = oldb.createDataPoint(sampleUriStr, metadataStr.getMetadataInstanceName(), metadataStr.getClass().getSimpleName());
        System.err.println("createing second...");
        pointInt = oldb.createDataPoint(sampleUriInt, metadataInt.getMetadataInstanceName(), metadataInt.getClass().getSimpleName());
        System.err.println("createing third...");
        pointDouble = oldb.createDataPoint(sampleUriDouble, metadataDouble.getMetadataInstanceName(), metadataDouble.getClass().getSimpleName());

        pointVec = oldb.createDataPoint(sampleUriVec, metadataVec.getMetadataInstanceName(), metadataVec.getClass().getSimpleName());
        pointMatrix= oldb.createDataPoint(sampleUriMatrix, metadataMatrix.getMetadataInstanceName(), metadataMatrix.getClass().getSimpleName());
        pointBinary= oldb.createDataPoint(sampleUriBinary, metadataBinary.getMetadataInstanceName(), metadataBinary.getClass().getSimpleName());

        // Prints the URIs in a different order from the creation order.
        System.out.println("Created sampe data points: \n" +  sampleUriInt + "\n" + sampleUriDouble + "\n" + sampleUriStr + "\n" + sampleUriVec  + "\n" + sampleUriMatrix  + "\n" + sampleUriBinary  );

    }
    
    /**
     * Relies on initializeDpUris and createMetaData having set the URI and metadata fields. Data
     * points are removed before their metadata, and any exception stops the remaining deletions.
     */
    private static void cleanUp() throws CiiConfigInitializationError, CiiConfigWriteDisabledException, CiiConfigDeleteException, CiiInvalidURIException, CiiOldbInitializationError, CiiOldbDpUndefinedException, CiiOldbStorageError, CiiOldbURIException, CiiOldbConfigError, CiiConfigForbiddenException
    {
        CiiConfigClient configClient = CiiConfigClient.getInstance();
        CiiOldb oldb = CiiOldbImp.getInstance();
        
        oldb.deleteDataPoint(sampleUriStr);
        oldb.deleteDataPoint(sampleUriInt);
        oldb.deleteDataPoint(sampleUriDouble);
        oldb.deleteDataPoint(sampleUriVec );
        oldb.deleteDataPoint(sampleUriMatrix);
        oldb.deleteDataPoint(sampleUriBinary);

        // Each metadata entry is deleted by its URI and instance name, with the number 1 as the
        // last argument, matching the 1 that createConfig passes to retrieveMetadata.
        configClient.deleteMetadata( sampleMetaUriStr  , metadataStr.getMetadataInstanceName(), 1 );
        configClient.deleteMetadata( sampleMetaUriInt   , metadataInt.getMetadataInstanceName(), 1 );
        configClient.deleteMetadata( sampleMetaUriDouble  , metadataDouble.getMetadataInstanceName(), 1 );
        configClient.deleteMetadata( sampleMetaUriVec  , metadataVec.getMetadataInstanceName(), 1 );
        configClient.deleteMetadata( sampleMetaUriMatrix  , metadataMatrix.getMetadataInstanceName(), 1 );
        configClient.deleteMetadata( sampleMetaUriBinary  , metadataBinary.getMetadataInstanceName(), 1 );

        // Reached only when all twelve deletions succeeded.
        System.out.println("Deleted sampe data points: \n" +  sampleUriInt + "\n" + sampleUriDouble + "\n" + sampleUriStr + "\n" + sampleUriVec  + "\n" + sampleUriMatrix  + "\n" + sampleUriBinary  );
    }
    

}
