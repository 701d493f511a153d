/*
 * Extends the per-DP callbacks with notifications for created DPs, quality recalculation and
 * metadata updates, both with and without a DP URI.
 */
package elt.oldb.client;

import elt.oldb.client.redis.CiiOldbRedisValuePack;

import java.net.URI;

public interface CiiOldbGeneralSubscription extends CiiOldbDpSubscription{
    void createdDp(URI uri);
    void dpQualityRecalculation(URI uri, CiiOldbRedisValuePack valuePack);
    void metaDataUpdate(String message, URI basicOldbUri);
    void metaDataUpdate(String message);
}
