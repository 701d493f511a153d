package elt.oldb.client.impl;

import elt.config.classes.meta.MdOldb;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.oldb.client.CiiOldbDataPoint;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbRedisInterface;
import elt.oldb.client.redis.CiiOldbRedisMultiClient;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.exceptions.CiiOldbDeletedException;
import elt.oldb.exceptions.CiiOldbDpConstraintsException;
import elt.oldb.exceptions.CiiOldbStorageError;

import java.net.URI;
import java.time.Instant;

/**
 * A data point on the data server its URI's hash picks. Values are checked against the point's
 * metadata before they are written. A value kept outside the record is read from the point's
 * external server (MEMORY_ONLY_REDIS) or from the large storage (HDFS).
 */
public class CiiOldbDataPointImp<T> implements CiiOldbDataPoint<T> {
    private final URI uri;
    private final MdOldb<T> metadata;
    private final CiiOldbRedisMultiClient client;
    private final String externalServerAlias;

    /**
     * @param uri the point's URI in normal form
     * @param externalServerAlias alias of the external server that keeps the point's large values
     */
    CiiOldbDataPointImp(URI uri, MdOldb<T> metadata, CiiOldbRedisMultiClient client, String externalServerAlias) {
        this.uri = uri;
        this.metadata = metadata;
        this.client = client;
        this.externalServerAlias = externalServerAlias;
    }

    @Override
    public URI getUri() {
        return uri;
    }

    /**
     * Stores the value in the point's record and publishes it. A value outside the metadata's
     * limits changes nothing.
     *
     * @param clientFilter whether a value and quality equal to the stored ones are left out
     */
    public void forceWrite(T value, Instant timestamp, CiiOldbDpQuality quality, boolean clientFilter)
            throws CiiOldbStorageError, CiiOldbDpConstraintsException {
        try {
            metadata.setValue(value);
        } catch (CiiConfigDataLimitsException e) {
            throw new CiiOldbDpConstraintsException("Metadata limit of " + uri, e.getCiiMessage());
        }
        client.getRedisInterface(uri).write(uri, new CiiOldbRedisValuePack(timestamp, quality, CiiOldbDataLocation.VALUE,
                metadata.getGenType(), null, 0, value, uri, null), clientFilter, true);
    }

    /**
     * Stores and publishes a value whose quality the calculation has set.
     */
    public void writeAfterQualityCalc(CiiOldbRedisValuePack pack) throws CiiOldbStorageError {
        client.getRedisInterface(uri).write(uri, pack, false, true);
    }

    /**
     * Reads the value a message refers to, unless the point has been deleted meanwhile.
     */
    public Object readValue(CiiOldbRedisValuePack pack) throws CiiOldbDeletedException, CiiOldbStorageError {
        if (!client.getRedisInterface(uri).keyExists(uri)) {
            throw new CiiOldbDeletedException("Data point " + uri + " has been deleted");
        }
        return readFromExternal(pack);
    }

    /**
     * Reads the value kept where the pack's location says, under the address the pack's value
     * gives.
     */
    public Object readFromExternal(CiiOldbRedisValuePack pack) throws CiiOldbStorageError {
        CiiOldbRedisInterface storage = pack.getLocation() == CiiOldbDataLocation.MEMORY_ONLY_REDIS
                ? client.getRedisInterface(externalServerAlias) : client.getRedisInterface(uri);
        if (storage == null) {
            throw new CiiOldbStorageError("No external server " + externalServerAlias + " for " + uri);
        }
        return storage.readFromExternal((String) pack.getValue(), 0, pack.getType());
    }

    @Override
    public void subscribe(CiiOldbDpSubscription subscription) {
        CiiOldbDataPointSubscriber.getInstance().addDataPoint(this);
        client.getRedisInterface(uri).subscribeToDp(uri, subscription);
    }

    @Override
    public void unsubscribe(CiiOldbDpSubscription subscription) {
        client.getRedisInterface(uri).unsubscribeFromDp(uri, subscription);
    }
}
