package elt.oldb.client;

import java.net.URI;

/**
 * Interface for receiving notification about updates to watched DPs
 *
 */
public interface CiiOldbDpSubscription {

    /**
     * Called to inform the listener about a new value in the DP
     */
    void newValue(CiiOldbDpValue<?> newValue, URI uri);
    /**
     * Called to inform the listener about a stale value in the DP
     */
    void staleValue(URI uri);
    /**
     * Gets called when a known dp is deleted.
     */
    void dpRemoved(URI uri);
}
