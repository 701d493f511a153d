package elt.oldb.client.redis.pubsub;

import elt.oldb.client.CiiOldbDpSubscription;

import io.lettuce.core.pubsub.RedisPubSubListener;

/**
 * Pub/sub listener that hands what it receives on to the callbacks registered with it.
 */
public interface CiiOldbPubSubListener extends RedisPubSubListener<String, byte[]> {

	/**
	 * @return true when the listener must now be added to the connection
	 */
	boolean registerCallBack(CiiOldbDpSubscription cb);

	/**
	 * @return true when the listener may now be removed from the connection
	 */
	boolean removeCallBack(CiiOldbDpSubscription cb);
}
