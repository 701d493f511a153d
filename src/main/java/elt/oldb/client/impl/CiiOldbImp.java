/*
 * Runs the online database as a process-wide singleton whose constructor reads the OLDB config
 * from the configuration store and builds one multi-server Redis client that every data point it
 * hands out shares. Creating a point checks that no record exists and loads its metadata by
 * reflection. It then writes the default value, saves a CiiOldbDataPointInfo and announces the URI
 * on CREATED_DPS; deleting undoes the record and information and announces on DELETED_DPS. Each
 * step throws at once, so a failure leaves the earlier steps done. All general-channel
 * subscriptions go through one static listener.
 */
package elt.oldb.client.impl;

import elt.config.classes.CiiOldbConfigClass;
import elt.config.classes.CiiOldbDataPointInfo;
import elt.config.classes.meta.MdOldb;
import elt.config.classes.meta.MdString;
import elt.config.client.CiiConfigClient;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.config.exceptions.CiiConfigDeleteException;
import elt.config.exceptions.CiiConfigForbiddenException;
import elt.config.exceptions.CiiConfigInitializationError;
import elt.config.exceptions.CiiConfigSaveException;
import elt.config.exceptions.CiiConfigSearchException;
import elt.config.exceptions.CiiConfigWriteDisabledException;
import elt.error.CiiInvalidURIException;
import elt.oldb.client.CiiOldb;
import elt.oldb.client.CiiOldbDataPoint;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.CiiOldbGeneralSubscription;
import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbRedisInterface;
import elt.oldb.client.redis.CiiOldbRedisMultiClient;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.client.redis.pubsub.CiiOldbRedisChannel;
import elt.oldb.client.util.CiiOldbRedisExternalServerInfo;
import elt.oldb.client.util.CiiOldbRedisServerInfo;
import elt.oldb.client.util.CiiOldbUriUtils;
import elt.oldb.exceptions.CiiOldbConfigError;
import elt.oldb.exceptions.CiiOldbDpExistsException;
import elt.oldb.exceptions.CiiOldbDpUndefinedException;
import elt.oldb.exceptions.CiiOldbInitializationError;
import elt.oldb.exceptions.CiiOldbStorageError;
import elt.oldb.exceptions.CiiOldbURIException;
import elt.oldb.exceptions.CiiOldbUndefinedMetadataException;
import elt.storage.BigDataStorage;

import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The online database on Redis, set up from the OLDB config in the configuration store. A data
 * point is its record on a data server, its information in the configuration store and its
 * channel on the pub/sub server; creations and deletions are announced on the general channels.
 */
public class CiiOldbImp implements CiiOldb {
    /**
     * Version passed to every metadata lookup, both for the data point metadata and for the
     * ConfStringStd fields of the saved information.
     */
    private static final int METADATA_VERSION = 1;
    private static final URI STANDARD_METADATA_URI = URI.create("cii.config://remote/");

    /** The one listener of the general channels, shared by every general subscription. */
    private static final CiiOldbGeneralSubscriber generalSubscriber = new CiiOldbGeneralSubscriber();

    /**
     * Set once by getInstance; close does not clear it.
     */
    private static CiiOldbImp instance;

    private final CiiConfigClient configClient;
    private final CiiOldbRedisMultiClient client;
    /** Alias of the first external server, which keeps the large values of the points created here. */
    private final String externalServerAlias;

    private CiiOldbImp() throws CiiOldbInitializationError {
        CiiOldbConfigClass config;
        try {
            configClient = CiiConfigClient.getInstance();
            // Any failure to reach the store or read the config becomes one initialization error
            // type for callers.
            config = configClient.retrieveConfig(URI.create(CiiOldbUriUtils.OLDB_CONFIG_URI), CiiOldbConfigClass.class);
        } catch (CiiConfigInitializationError | CiiConfigSearchException | CiiInvalidURIException e) {
            throw new CiiOldbInitializationError("Cannot read the OLDB configuration: " + e.getCiiMessage(), e);
        }
        // The lookup can answer null instead of throwing, so a missing config gets its own message
        // pointing at the generator.
        if (config == null) {
            throw new CiiOldbInitializationError("No OLDB configuration at " + CiiOldbUriUtils.OLDB_CONFIG_URI
                    + ": run elt.oldb.util.CiiOldbDefaultConfigurationGenerator first");
        }
        // A malformed server entry and a server that cannot be reached both end here.
        try {
            // Parsed into a list first so the same entries both go to the client and supply the
            // alias below.
            List<CiiOldbRedisExternalServerInfo> externalServers = config.getRedisServersExternal().getValue().stream()
                    .map(CiiOldbRedisExternalServerInfo::parse).collect(Collectors.toList());
            client = new CiiOldbRedisMultiClient(
                    config.getRedisServers().getValue().stream().map(CiiOldbRedisServerInfo::parse).collect(Collectors.toList()),
                    externalServers,
                    CiiOldbRedisServerInfo.parse(config.getPubSubServerInfo().getValue()),
                    new BigDataStorage(config.getLargeStorageBucketName().getValue()));
            // Only the first external server serves the points created by this instance; with none
            // configured the alias is null.
            externalServerAlias = externalServers.isEmpty() ? null : externalServers.get(0).getAlias();
        } catch (RuntimeException e) {
            throw new CiiOldbInitializationError("Cannot start the OLDB configured at " + CiiOldbUriUtils.OLDB_CONFIG_URI
                    + ": " + e.getMessage(), e);
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance; if the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized CiiOldbImp getInstance() throws CiiOldbInitializationError {
        if (instance == null) {
            instance = new CiiOldbImp();
        }
        return instance;
    }

    /**
     * Subscribes a callback to general channels, through the one general subscriber.
     */
    public static void subscribe(CiiOldbGeneralSubscription callback, CiiOldbRedisChannel... channels)
            throws CiiOldbInitializationError {
        // Static, so it may build the singleton first; each channel is subscribed under its
        // toString name, the same names createDataPoint and deleteDataPoint publish to.
        getInstance().client.getPubsub().subscribe(generalSubscriber, callback,
                Arrays.stream(channels).map(CiiOldbRedisChannel::toString).toArray(String[]::new));
    }

    /**
     * Writes the record with the metadata's default value, saves the point's information and
     * announces the point on CREATED_DPS.
     */
    @Override
    public <T> CiiOldbDataPoint<T> createDataPoint(URI uri, String metadataInstanceName, String metadataClassName)
            throws CiiOldbURIException, CiiOldbDpExistsException, CiiOldbUndefinedMetadataException,
            CiiOldbStorageError, CiiOldbConfigError {
        // Every later step uses the URI makeOldbUri returns, so the record key, the info path and
        // the announcements agree whatever form the caller passed.
        URI oldbUri = CiiOldbUriUtils.makeOldbUri(uri);
        CiiOldbRedisInterface redis = client.getRedisInterface(oldbUri);
        // Checked before the metadata is loaded, so an existing point is reported even when the
        // metadata names are wrong.
        if (redis.keyExists(oldbUri)) {
            throw new CiiOldbDpExistsException("Data point " + oldbUri + " exists already");
        }
        MdOldb<T> metadata = retrieveMetadata(metadataInstanceName, metadataClassName);
        // With clientFilter off and write on, the default value is always stored and published as
        // a VALUE message on the point's channel, with quality OK and the current time.
        redis.write(oldbUri, new CiiOldbRedisValuePack(Instant.now(), CiiOldbDpQuality.OK, CiiOldbDataLocation.VALUE,
                metadata.getGenType(), null, 0, metadata.getDefaultValue(), oldbUri, null), false, true);
        try {
            // Saved only after the record exists; if saving fails the record stays written and no
            // CREATED_DPS message goes out. Each field is a ConfStringStd metadata holding one
            // string.
            configClient.saveTargetConfig(infoUri(oldbUri), new CiiOldbDataPointInfo(oldbUri.getPath(),
                    mdString(oldbUri.toString()), mdString(metadataInstanceName), mdString(metadataClassName),
                    mdString(externalServerAlias), mdString(metadata.getGenType().toString())));
        } catch (CiiConfigSaveException | CiiConfigWriteDisabledException | CiiInvalidURIException
                | CiiConfigForbiddenException | CiiConfigDataLimitsException | IOException e) {
            throw new CiiOldbConfigError("Cannot save the information of " + oldbUri + ": " + e.getMessage(), e);
        }
        // Announced last, so CREATED_DPS listeners hear of a point whose record and information
        // are already in place.
        redis.publish(CiiOldbRedisChannel.CREATED_DPS.toString(),
                CiiOldbRedisInterface.constructGeneralMessage(Instant.now(), oldbUri.toString()).getBytes());
        // The returned point shares this instance's Redis client, which close shuts down.
        return new CiiOldbDataPointImp<>(oldbUri, metadata, client, externalServerAlias);
    }

    /**
     * Removes the record, publishing DEL on the point's channel, and the point's information, and
     * announces the removal on DELETED_DPS.
     */
    @Override
    public void deleteDataPoint(URI uri)
            throws CiiOldbURIException, CiiOldbDpUndefinedException, CiiOldbStorageError, CiiOldbConfigError {
        URI oldbUri = CiiOldbUriUtils.makeOldbUri(uri);
        CiiOldbRedisInterface redis = client.getRedisInterface(oldbUri);
        if (!redis.keyExists(oldbUri)) {
            throw new CiiOldbDpUndefinedException("No data point " + oldbUri);
        }
        // delete removes the record and publishes DEL on the point's channel, so the point's
        // subscribers learn of the removal before the information goes.
        redis.delete(oldbUri);
        try {
            // If this fails, the record is already gone and DELETED_DPS is not published.
            configClient.deleteConfig(infoUri(oldbUri), -1);
        } catch (CiiConfigDeleteException | CiiConfigWriteDisabledException | CiiInvalidURIException
                | CiiConfigForbiddenException e) {
            throw new CiiOldbConfigError("Cannot delete the information of " + oldbUri + ": " + e.getCiiMessage(), e);
        }
        // Announced only after both the record and the information are removed.
        redis.publish(CiiOldbRedisChannel.DELETED_DPS.toString(),
                CiiOldbRedisInterface.constructGeneralMessage(Instant.now(), oldbUri.toString()).getBytes());
    }

    /** Closes the Redis clients and the data point subscriber. */
    public void close() {
        // The shared Redis client is closed first, then the data point subscriber singleton.
        client.close();
        CiiOldbDataPointSubscriber.getInstance().close();
    }

    /** The metadata instance of that name, of class elt.config.classes.meta.metadataClassName. */
    @SuppressWarnings("unchecked")
    private <T> MdOldb<T> retrieveMetadata(String name, String metadataClassName) throws CiiOldbUndefinedMetadataException {
        MdOldb<T> metadata;
        try {
            // The class is looked up by simple name in MdOldb's own package: "MdOldbNumber"
            // becomes elt.config.classes.meta.MdOldbNumber, and a class outside the MdOldb
            // hierarchy fails asSubclass with ClassCastException.
            Class<? extends MdOldb> type = Class.forName(MdOldb.class.getPackageName() + "." + metadataClassName)
                    .asSubclass(MdOldb.class);
            // T is whatever the caller asks for and is not checked against the loaded class.
            metadata = configClient.retrieveMetadata(URI.create(CiiOldbUriUtils.CONFIG_METADATA_URI), name, METADATA_VERSION, type);
        } catch (ClassNotFoundException | ClassCastException | CiiInvalidURIException | IOException e) {
            throw new CiiOldbUndefinedMetadataException(String.format("No metadata %s of class %s: %s", name,
                    metadataClassName, e.getMessage()));
        }
        // A lookup that finds nothing answers null rather than throwing, and ends in the same
        // exception as a bad class name.
        if (metadata == null) {
            throw new CiiOldbUndefinedMetadataException(String.format("No metadata %s in the configuration store", name));
        }
        return metadata;
    }

    private MdString mdString(String value) throws CiiInvalidURIException, IOException, CiiConfigDataLimitsException {
        // Fetched on each call; setValue can reject the string with CiiConfigDataLimitsException,
        // which createDataPoint turns into CiiOldbConfigError.
        MdString md = configClient.retrieveMetadata(STANDARD_METADATA_URI, "ConfStringStd", METADATA_VERSION, MdString.class);
        md.setValue(value);
        return md;
    }

    private static URI infoUri(URI oldbUri) {
        return URI.create(CiiOldbUriUtils.CONFIG_INFO_URI_ROOT + oldbUri.getRawPath());
    }
}
