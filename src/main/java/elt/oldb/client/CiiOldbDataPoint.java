package elt.oldb.client;

import java.net.URI;

/**
 * A data point of the online database.
 */
public interface CiiOldbDataPoint<T> {

    URI getUri();

    /**
     * The subscription is told of each new value of the point and of its removal.
     */
    void subscribe(CiiOldbDpSubscription subscription);

    void unsubscribe(CiiOldbDpSubscription subscription);
}
