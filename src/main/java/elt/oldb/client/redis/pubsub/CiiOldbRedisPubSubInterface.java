package elt.oldb.client.redis.pubsub;

import elt.oldb.client.CiiOldbDpSubscription;

import java.net.URI;

/**
 * Common PubSub Interface
 * 
 * @ingroup cii-oldb-coreAPI
 */
public interface CiiOldbRedisPubSubInterface {

	/**
	 * Subscribe to new channel.
	 * 
	 * @param listener
	 * @param callBack
	 * @param chanelName
	 */
	public abstract void subscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callBack, String ... chanelName);

	/**
	 * Unsubscribe from channel.
	 * 
	 * @param listener
	 * @param callBack
	 * @param chanelName
	 */
	public abstract void unsubscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callBack, String ... chanelName);

	/**
	 * Publish message to specific channel.
	 * 
	 * @param channelName
	 * @param message
	 */
	public abstract void publish(String channelName, byte[] message);
	
	/**
	 * Subscribe to URI.
	 *
	 * @param subscription
	 * @param callBack
	 */
	public abstract void subscribeToDp(URI subscription, CiiOldbDpSubscription callBack);

	/**
	 * Unsubscribe from URI.
	 *
	 * @param subscription 
	 * @param callBack 
	 */
	public abstract void unsubscribeFromDp(URI subscription, CiiOldbDpSubscription callBack);
}
