package elt.oldb.client.redis.pubsub;

import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.impl.CiiOldbDataPointSubscriber;

import io.lettuce.core.cluster.pubsub.StatefulRedisClusterPubSubConnection;
import io.lettuce.core.cluster.pubsub.api.sync.RedisClusterPubSubCommands;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extendable pub sub utility class for a Redis cluster. This object can be used by each subscriber.
 */
public class CiiOldbRedisClusterPubSubClient implements CiiOldbRedisPubSubInterface {

    /**
     * Reference to the base subscribe command object.
     */
    final private RedisClusterPubSubCommands<String, byte[]> subscribeCommands;

    /**
     * Reference to the base publish command object.
     */
    final private RedisClusterPubSubCommands<String, byte[]> publishCommands;

    /**
     * Map with added channels.
     */
    final private Map<String, Integer> channels;
    
    /**
     * Number of channels created for each URI
     */
    private int uriChannels;
    
    /**
     * Reference to the base connection object.
     */
    final private StatefulRedisClusterPubSubConnection<String, byte[]> pubSubConnectionSubscribe;
    
    /**
     * Reference to the base connection object.
     */
    final private StatefulRedisClusterPubSubConnection<String, byte[]> pubSubConnectionPublish;

    /**
     * Constructor.
     * 
     * @param pubSubConnectionSubscribe
     * @param pubSubConnectionPublish
     */
    public CiiOldbRedisClusterPubSubClient(StatefulRedisClusterPubSubConnection<String, byte[]> pubSubConnectionSubscribe, 
    		StatefulRedisClusterPubSubConnection<String, byte[]> pubSubConnectionPublish) {
    	this.pubSubConnectionSubscribe = pubSubConnectionSubscribe;
    	this.pubSubConnectionPublish = pubSubConnectionPublish;
        // Subscribing and publishing use separate connections, because a Redis connection in
        // subscribed state may only issue subscribe-related commands.
        subscribeCommands = pubSubConnectionSubscribe.sync();
        publishCommands = pubSubConnectionPublish.sync();
        channels = new HashMap<>();
        uriChannels = 0;
    }

    /**
     * Subscribe to new channel.
     * 
     * @param chanelName
     */
    @Override
    public void subscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callBack, String ... chanelName) {
        if (listener.registerCallBack(callBack)) {
            pubSubConnectionSubscribe.addListener(listener);
        }
        // As in the single-instance client, the channels are subscribed for every callback, not
        // only for a listener's first one.
        subscribeCommands.subscribe(chanelName);
        for (String c : chanelName) {
            // Counts how many subscribe calls named each channel: a new channel is stored as 0
            // and immediately set to 1.
            Integer i = channels.computeIfAbsent(c, s -> 0);
            channels.put(c, i + 1);
        }
    }

    /**
     * Unsubscribe from channel.
     * 
     * @param chanelName
     */
    @Override
    public void unsubscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callBack, String ... chanelName) {        
        if (listener.removeCallBack(callBack)) {
            // The listener is removed as soon as its callback removal succeeds, independent of
            // whether any channel is actually unsubscribed below.
            pubSubConnectionSubscribe.removeListener(listener);
        }
        List<String> channelsToRemove = new ArrayList<>();
        for (String c : chanelName) {
            // Only a channel whose count is exactly 1 is dropped and unsubscribed; a higher count
            // is lowered by one, and a channel never subscribed here is left alone.
            if (channels.get(c) != null && channels.get(c) == 1) {
                channelsToRemove.add(c);
                channels.remove(c);
            } else if (channels.get(c) != null) {
                channels.put(c, channels.get(c) - 1);
            }
        }
        // Skipped when no named channel was at its last use: an unsubscribe without channels
        // would drop every channel of the connection.
        if (!channelsToRemove.isEmpty()) {
            subscribeCommands.unsubscribe(channelsToRemove.toArray(new String[channelsToRemove.size()]));
        }
    }

    /**
     * Publish message to specific channel.
     * 
     * @param channelName
     * @param message
     */
    @Override    
    public void publish(String channelName, byte[] message) {
        publishCommands.publish(channelName, message);
    }

	@Override
	public void subscribeToDp(URI subscription, CiiOldbDpSubscription callBack) {
		CiiOldbDataPointSubscriber dpSubscriber = CiiOldbDataPointSubscriber.getInstance();
		
		 if (dpSubscriber.registerCallBack(subscription, callBack)) {
			 //new subscription add listener
			 if (uriChannels == 0) {
				 // uriChannels counts successful URI subscriptions, so the shared data point
				 // subscriber is attached as a listener only once, on the first one.
				 pubSubConnectionSubscribe.addListener(dpSubscriber);
			 }
			 
			 // As in the single-instance client, the channel is the URI path.
			 subscribeCommands.subscribe(subscription.getPath());
			 ++uriChannels;
		 }
	}

	@Override
	public void unsubscribeFromDp(URI subscription, CiiOldbDpSubscription callBack) {
		CiiOldbDataPointSubscriber dpSubscriber = CiiOldbDataPointSubscriber.getInstance();
		
		 if (dpSubscriber.removeCallBack(subscription, callBack)) {
			 //remove subscription
			 subscribeCommands.unsubscribe(subscription.getPath());
			 --uriChannels;
			 
			 //last subscription from URI remove listener
			 if (uriChannels == 0) {
				 // The listener is detached only when the count returns to zero, which needs every
				 // successful subscribe to be matched by a successful removal.
				 pubSubConnectionSubscribe.removeListener(dpSubscriber);
			 }
		 }
	}
}
