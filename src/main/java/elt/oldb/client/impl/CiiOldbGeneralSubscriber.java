/*
 * Listens on the Redis Pub/Sub channels named by CiiOldbRedisChannel, turning each space-separated
 * message into a CiiOldbPubSubGeneralEvent on a priority queue. The queue, the callback list and
 * its lock are shared with a CiiOldbGeneralEventHandler built in the constructor. That handler is
 * started once the first callback is registered. Messages on other channels, malformed messages
 * and unparsable URIs are dropped with a log entry.
 */
package elt.oldb.client.impl;

import elt.log.CiiLogManager;
import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.CiiOldbGeneralSubscription;
import elt.oldb.client.redis.pubsub.CiiOldbGeneralEventHandler;
import elt.oldb.client.redis.pubsub.CiiOldbPubSubGeneralEvent;
import elt.oldb.client.redis.pubsub.CiiOldbPubSubListener;
import elt.oldb.client.redis.pubsub.CiiOldbRedisChannel;
import elt.oldb.client.util.CiiOldbStringUtil;
import elt.oldb.client.util.CiiOldbUriUtils;
import elt.oldb.exceptions.CiiOldbURIException;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

/**
 * General subscriber. Receives notifications about created and deleted data points and metadata updates.
 *
 */
public class CiiOldbGeneralSubscriber implements CiiOldbPubSubListener {
	private static final Logger logger = CiiLogManager.getLogger(CiiOldbGeneralSubscriber.class.getCanonicalName());
	
	/**
	 * The string form of every CiiOldbRedisChannel constant; message() ignores any channel not in
	 * this list.
	 */
	private static final List<String> allowedChannels = Arrays.asList(CiiOldbRedisChannel.values()).stream().map(x -> x.toString()).collect(Collectors.toList());
	
	private final Object callbacksLock = new Object();
	private final List<CiiOldbGeneralSubscription> callbacks = new ArrayList<>();
	private final CiiOldbGeneralEventHandler handler;
	private final PriorityBlockingQueue<CiiOldbPubSubGeneralEvent> queue = new PriorityBlockingQueue<>();
	
	public CiiOldbGeneralSubscriber() {
		handler = new CiiOldbGeneralEventHandler(queue, callbacks, callbacksLock);
	}
	
	@Override
	public boolean registerCallBack(final CiiOldbDpSubscription cb) {
		boolean first;
		synchronized(callbacksLock) {
			// A callback that is not a CiiOldbGeneralSubscription throws ClassCastException here
			// and is not added.
			callbacks.add((CiiOldbGeneralSubscription)cb);
			first = callbacks.size() == 1;
		}
		
		// The handler is started only when the first callback is added; the return value reports
		// that same condition, read under the lock with the add.
		if(first) {
			handler.start();
		}
		
		return first;
	}

	@Override
	public boolean removeCallBack(final CiiOldbDpSubscription cb) {
		synchronized(callbacksLock) {
			// Removes the first element equal to cb; an unknown callback leaves the list
			// unchanged.
			callbacks.remove(cb);
		}
		
		// True when no callbacks remain after the removal.
		return callbacks.isEmpty();
	}

	@Override
	public void message(final String channel, final byte[] message) {
		if(!allowedChannels.contains(channel)) {
			return;
		}
		
		// Decodes with the platform default charset.
		final String msg = new String(message);
		
		if(logger.isTraceEnabled()) {
			logger.trace(String.format("Recieved message on channel %s: %s", channel, msg));
		}
		
		final String values[] = CiiOldbStringUtil.split(msg, " ");
		// The first token is a timestamp in microseconds, as built by constructGeneralMessage, so
		// dividing by 1000 gives milliseconds: "5000 x" yields 5 ms. A non-numeric first token
		// throws NumberFormatException out of this method.
		Instant timestamp = Instant.ofEpochMilli(Long.valueOf(values[0]) / 1000);
		
		if(channel.equals(CiiOldbRedisChannel.CREATED_DPS.toString()) || channel.equals(CiiOldbRedisChannel.DELETED_DPS.toString())) {
			// Created and deleted messages must be exactly a timestamp and one URI.
			if(values.length != 2) {
				logger.warn("unsupported number of message values for channel " + channel + ": " + msg);
				return;
			}

			// Converts the channel string back to the enum constant for the event.
			final CiiOldbRedisChannel ch = CiiOldbRedisChannel.valueOf(channel);
			URI uri = null;
			
			try {
				uri = CiiOldbUriUtils.parseOldbUri(values[1]);
			} catch (CiiOldbURIException ex) {
				logger.error(ex);
				return;
			}
			
			// The event carries both the sender's timestamp and the local receive time; the
			// relative name is null for these channels.
			queue.add(new CiiOldbPubSubGeneralEvent(timestamp, Instant.now(), ch, uri, null));
		} else if(channel.equals(CiiOldbRedisChannel.METADATA_UPDATE.toString())) {
			// Metadata updates take a relative name and, optionally, a URI as the third token.
			if(values.length < 2 || values.length > 3) {
				logger.warn("unsupported number of message values for channel " + channel + ": " + msg);
				return;
			}

			final String relativeName = values[1];
			URI uri = null;
			
			// With only two tokens the URI stays null and the event carries just the relative
			// name.
			if(values.length == 3) {
				try {
					uri = CiiOldbUriUtils.parseOldbUri(values[2]);
				} catch (CiiOldbURIException ex) {
					logger.error(ex);
					return;
				} catch (Throwable t) {
					logger.error(t);
					return;
				}
			}
			
			queue.add(new CiiOldbPubSubGeneralEvent(timestamp, Instant.now(), CiiOldbRedisChannel.METADATA_UPDATE, uri, relativeName));
		}
	}

	/**
	 * Pattern messages and subscription acknowledgements need no handling here.
	 */
	@Override
	public void message(final String pattern, final String channel, final byte[] message) { }

	@Override
	public void subscribed(final String channel, final long count) { }

	@Override
	public void psubscribed(final String pattern, final long count) { }

	@Override
	public void unsubscribed(final String channel, final long count) { }

	@Override
	public void punsubscribed(final String pattern, final long count) { }

}
