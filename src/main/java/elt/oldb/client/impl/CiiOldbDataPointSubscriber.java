/*
 * Receives Redis pub/sub messages whose channel name is a data point's URI path, decodes them and
 * queues events for dispatch to subscribers. Data points are registered by path through weak
 * references, and per-URI callbacks are kept in a concurrent map. The message scheduler reads that
 * map and drains the priority queue on a daemon thread started by the singleton constructor.
 * message() finds the point, deserializes the body, resolves the value (reading through the point
 * for some storage locations) and enqueues an event. Changes to the callbacks are synchronized on
 * the map itself, and removing the last callback for a URI also drops its point mapping.
 */
package elt.oldb.client.impl;

import elt.log.CiiLogManager;
import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbPubSubMessagePack;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.client.redis.pubsub.CiiOldbDpMessageScheduler;
import elt.oldb.client.redis.pubsub.CiiOldbPubSubDpEvent;
import elt.oldb.client.redis.pubsub.CiiOldbRedisMessage;
import elt.oldb.client.util.CiiOldbSerializationUtil;
import elt.oldb.exceptions.CiiOldbDeletedException;
import elt.oldb.exceptions.CiiOldbStorageError;

import io.lettuce.core.pubsub.RedisPubSubListener;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.logging.log4j.Logger;

/**
 * Accepts messages from {@link RedisPubSubListener}, preprocesses them
 * and puts them in {@link #queue}.
 */
public class CiiOldbDataPointSubscriber implements RedisPubSubListener<String, byte[]> {

    private static final Logger logger = CiiLogManager.getLogger(CiiOldbDataPointSubscriber.class.getName());
    /**
     * Registered callbacks per DP URI
     */
    private final ConcurrentHashMap<URI, CopyOnWriteArraySet<CiiOldbDpSubscription>> callbacks = new ConcurrentHashMap<>();

    // This queue is unbounded
    private final PriorityBlockingQueue<CiiOldbPubSubDpEvent> queue = new PriorityBlockingQueue<>();
    /**
     * Keyed by URI path, which message() looks up as the channel name. Weak references let a data
     * point be collected while it is still registered here. Concurrent, since message() reads it on
     * the listener thread while points are added and removed.
     */
    private final Map<String, WeakReference<CiiOldbDataPointImp<?>>> datapoints = new ConcurrentHashMap<>();
    /**
     * Shares the callbacks map and queue with this class and runs on the thread started in the
     * constructor.
     */
    private final CiiOldbDpMessageScheduler messageScheduler = new CiiOldbDpMessageScheduler(callbacks, queue);

    private static CiiOldbDataPointSubscriber instance = null;

    /**
     * Synchronized so that only one instance, and therefore only one dispatch thread, is created.
     */
    public synchronized static CiiOldbDataPointSubscriber getInstance(){
        if(instance == null){
            instance = new CiiOldbDataPointSubscriber();
        }
        return instance;
    }

    private CiiOldbDataPointSubscriber(){
        // This thread handles messages from queue and dispatches notifications to
        // the registered callbacks
        Thread messageThread = new Thread(messageScheduler, CiiOldbDpMessageScheduler.class.getName());
        // As a daemon thread, the dispatcher does not keep the JVM running.
        messageThread.setDaemon(true);
        messageThread.start();
    }

    public void message(String channel, byte[] body) {
        // Channels with no registered point are ignored silently; a point that has been garbage
        // collected logs a warning.
        WeakReference<CiiOldbDataPointImp<?>> dataPointReference = datapoints.get(channel);
        if (dataPointReference != null) {
			CiiOldbDataPointImp<?> dataPoint = dataPointReference.get();
			if (dataPoint != null) {
				URI dpUri = dataPoint.getUri();
				CiiOldbPubSubMessagePack redisPubSubMessage;
				try {
					redisPubSubMessage = CiiOldbSerializationUtil.deserializeMessage(body, dpUri);
				} catch (Throwable t) {
					logger.error(String.format("Could not parse message: %s", t.getMessage()), t);
					return;
				}

				CiiOldbRedisMessage msgType = redisPubSubMessage.getMessage();
				// The check avoids formatting the message when trace logging is off.
				if (logger.isTraceEnabled()) {
					logger.trace(String.format("Got message on channel %s: %s %s", channel, msgType.toString(), redisPubSubMessage.getValuePack().getValue()));
				}

				CiiOldbRedisValuePack messageValuePack = redisPubSubMessage.getValuePack();

				// May be null if reading through the data point failed.
				Object value = retrieveValue(messageValuePack, dataPoint, msgType);

                String meta = null;
                // A String payload is also forwarded separately as meta text.
                if (messageValuePack.getValue() instanceof String){
                    meta = (String )messageValuePack.getValue();
                }

                // Config and delete messages are forwarded even without a value.
				if ((value != null) || msgType == CiiOldbRedisMessage.CONFIG || msgType == CiiOldbRedisMessage.DEL) {
                    // Rebuilds the pack with the resolved value in place of the raw one and keeps
                    // the other fields as they were.
                    CiiOldbPubSubMessagePack messagePack = new CiiOldbPubSubMessagePack(msgType, 
                            new CiiOldbRedisValuePack(messageValuePack.getTimestamp(),
                                    messageValuePack.getQuality(),
                                    messageValuePack.getLocation(),
                                    messageValuePack.getType(),
                                    messageValuePack.getTrace(),
                                    messageValuePack.getSize(),
                                    value,dpUri, meta));
					


					CiiOldbDpValueImpl<?> valueImpl = new CiiOldbDpValueImpl<>(value, messageValuePack.getQuality(),messageValuePack.getTimestamp(),dpUri, CiiOldbRedisValuePack.getArray(messageValuePack.getTrace()));
					// The event is stamped with its arrival time.
					CiiOldbPubSubDpEvent event = new CiiOldbPubSubDpEvent(Instant.now(), messagePack, dpUri, valueImpl);
					this.queue.add(event);
				}
			} else {
				logger.warn("Lost reference to DP "+ channel);
			}
		}
    }

    /**
     * Returns true whenever the set holds exactly one callback after the add. A first callback
     * gives true, adding the same one again also gives true, and a second distinct callback gives
     * false. Synchronizing on the map keeps the check, the put and the size read atomic with
     * respect to removeCallBack.
     */
    public boolean registerCallBack(URI uri, CiiOldbDpSubscription callback) {
    	boolean newDpSub;
		synchronized (callbacks){
			if (!callbacks.containsKey(uri)) {
				callbacks.put(uri, new CopyOnWriteArraySet<>());
			}
			callbacks.get(uri).add(callback);
			newDpSub = (callbacks.get(uri).size() == 1);
		}
		return newDpSub;
    }

    /**
     * Callbacks run on the caller's thread while the callbacks lock is held, so a slow callback
     * delays registration and removal.
     */
    public void informListenersOnStaleValue(URI uri){
    	synchronized (callbacks){
    		if(callbacks.containsKey(uri)){
    			for (CiiOldbDpSubscription callback : callbacks.get(uri)) {
    				callback.staleValue(uri);
    			}
    		}
    	}
    }

    public int numOfRegisteredCallbacks(URI uri) {
    	synchronized (callbacks){
    		if(callbacks.containsKey(uri)){
    			return callbacks.get(uri).size();
    		}
    		return 0;
    	}
    }

	/**
	 * Returns true when the last callback for the URI was removed; its data point mapping is then
	 * dropped, so later messages on that channel are ignored. Returns false when callbacks are left
	 * or none was registered.
	 */
	public boolean removeCallBack(URI uri, CiiOldbDpSubscription callback) {
		synchronized (callbacks){
			if(callbacks.containsKey(uri)){
				CopyOnWriteArraySet<CiiOldbDpSubscription> set = callbacks.get(uri);
				set.remove(callback);
				if(set.isEmpty()){
					callbacks.remove(uri);
					// Uses the path form, matching the key that addDataPoint stores.
					datapoints.remove(uri.getPath());
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

    protected void addDataPoint(CiiOldbDataPointImp<?> dp) {
        WeakReference<CiiOldbDataPointImp<?>> dataPointReference = new WeakReference<>(dp);
        // Keyed by path, so a later point with the same path replaces the earlier reference.
        datapoints.put(dp.getUri().getPath(), dataPointReference);
    }

    protected void close(){
        messageScheduler.close();
    }

    @SuppressWarnings("unchecked")
	private Object retrieveValue(CiiOldbRedisValuePack redisMessagePack, CiiOldbDataPointImp<?> dataPoint, CiiOldbRedisMessage msgType) {
        Object value = null;
        // For these two locations the value comes from the data point: CALC messages use
        // readFromExternal and other types use readValue, with failures logged and returned as
        // null. For any other location the value in the pack is used as it is.
        if(redisMessagePack.getLocation() == CiiOldbDataLocation.MEMORY_ONLY_REDIS || redisMessagePack.getLocation() == CiiOldbDataLocation.HDFS) {
            if (msgType == CiiOldbRedisMessage.CALC) {
                try {
                	value = dataPoint.readFromExternal(redisMessagePack);
                } catch (CiiOldbStorageError e){
                    logger.error(e.getCiiMessage(), e);
                }
            }else {
                try {
					value = dataPoint.readValue(redisMessagePack);
				} catch (CiiOldbDeletedException | CiiOldbStorageError e) {
					logger.error(e.getCiiMessage(), e);
				}
            }
        }else{
            value = redisMessagePack.getValue();
        }
        return value;
    }

    /**
     * Subscription lifecycle events and pattern messages are ignored; only plain channel messages
     * are handled.
     */
    @Override
	public void subscribed(String channel, long count) {
	}

	@Override
	public void psubscribed(String pattern, long count) {
	}

	@Override
	public void unsubscribed(String channel, long count) {		
	}

	@Override
	public void punsubscribed(String pattern, long count) {		
	}

	@Override
	public void message(String pattern, String channel, byte[] message) {
	}
}
