package elt.oldb.client.redis.pubsub;

import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.impl.CiiOldbDataPointSubscriber;

import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import io.lettuce.core.pubsub.api.sync.RedisPubSubCommands;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Extendable pub sub utility class for a single Redis instance. This object can be used by each subscriber.
 */
public class CiiOldbRedisSinglePubSubClient implements CiiOldbRedisPubSubInterface {

    /**
     * Reference to the base subscribe command object.
     */
    final private RedisPubSubCommands<String, byte[]> pubSubCommands;

    /**
     * Reference to the base publish command object.
     */
    final private RedisCommands<String, byte[]> publishCommands;
    
    /**
     * Reference to the base connection object.
     */
    final private StatefulRedisPubSubConnection<String, byte[]> pubSubConnection;

    /**
     * Added channels.
     */
    private final List<String> addedchannels = new ArrayList<>();
    

    /**
     * Number of channels created for each URI
     */
    private int uriChannels;
    
    
    /**
     * Constructor.
     * 
     * @param pubSubConnection
     * @param publishCommands
     */
    public CiiOldbRedisSinglePubSubClient(StatefulRedisPubSubConnection<String, byte[]> pubSubConnection, 
    		RedisCommands<String, byte[]> publishCommands) 
    {
    	this.pubSubConnection = pubSubConnection;
        // Subscribe commands go over the pub/sub connection, while publishing uses the separately
        // supplied regular commands.
        pubSubCommands = pubSubConnection.sync();
        this.publishCommands = publishCommands;
        uriChannels = 0;
    }

    /**
     * Subscribe to new channel.
     * 
     * @param chanelName
     */
    @Override
    public void subscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callBack, String ... chanelName) {
        //register the callback and add the listener when the registration succeeds
        if (listener.registerCallBack(callBack)) {
            // The listener is added only when registration succeeds, but the channel subscription
            // below runs in either case.
            pubSubConnection.addListener(listener);
        }

        //subscribe nonexisting channels
        List<String> toAdd = Arrays.asList(chanelName)
                                     .stream()
                                     .filter(s -> !addedchannels.contains(s))
                                     .collect(Collectors.toList());
        // addedchannels keeps a copy of a name for each time it is named, so a channel is
        // subscribed only once however many callers name it, and stays until the last unsubscribes.
        // The subscribe is skipped when every channel is already subscribed, so no subscribe
        // command is sent with no arguments.
        if (!toAdd.isEmpty()) {
            pubSubCommands.subscribe(toAdd.toArray(new String[toAdd.size()]));
        }
        addedchannels.addAll(Arrays.asList(chanelName));
    }

    /**
     * Unsubscribe from channel.
     *
     * @param chanelName
     */
    @Override
    public void unsubscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callBack, String ... chanelName) {
        //remove the callback and remove the listener when the removal succeeds
        if (listener.removeCallBack(callBack)) {
            pubSubConnection.removeListener(listener);
        }

        //unsubscribe the given channels that were added and that no other subscription names
        List<String> channelsToRemove = Arrays.asList(chanelName)
                                        .stream()
                                        .filter(s -> addedchannels.remove(s) && !addedchannels.contains(s))
                                        .collect(Collectors.toList());
        if (!channelsToRemove.isEmpty()) {
            // Each name's copy was removed above; a channel is unsubscribed once none is left.
            pubSubCommands.unsubscribe(channelsToRemove.toArray(new String[channelsToRemove.size()]));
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
				 // Attached only on the first successful URI subscription, so the shared
				 // subscriber is never registered twice.
				 pubSubConnection.addListener(dpSubscriber);
			 }
			 
			 // Only the URI path is the channel: a URI with path /a/b subscribes to "/a/b", and
			 // the scheme, host and query play no part.
			 pubSubCommands.subscribe(subscription.getPath());
			 ++uriChannels;
		 }
	}

	@Override
	public void unsubscribeFromDp(URI subscription, CiiOldbDpSubscription callBack) {
		CiiOldbDataPointSubscriber dpSubscriber = CiiOldbDataPointSubscriber.getInstance();
		
		 if (dpSubscriber.removeCallBack(subscription, callBack)) {
			 //remove subscription
			 pubSubCommands.unsubscribe(subscription.getPath());
			 --uriChannels;
			 
			 //last subscription from URI remove listener
			 if (uriChannels == 0) {
				 // Removed only when the last URI subscription is gone.
				 pubSubConnection.removeListener(dpSubscriber);
			 }
		 }
	}
}
