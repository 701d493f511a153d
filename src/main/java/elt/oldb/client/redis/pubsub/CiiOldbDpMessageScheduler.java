package elt.oldb.client.redis.pubsub;

import elt.log.CiiLogManager;
import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.CiiOldbGeneralSubscription;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

/**
 * Takes the data point events from the queue and hands each to the callbacks registered for its
 * point: a VALUE message as newValue, a DEL message as dpRemoved, and a CALC message, to general
 * subscriptions only, as dpQualityRecalculation. Runs until close().
 */
public class CiiOldbDpMessageScheduler implements Runnable {
	private static final Logger logger = CiiLogManager.getLogger(CiiOldbDpMessageScheduler.class.getName());
	private static final long POLL_INTERVAL_MS = 100;

	private final ConcurrentHashMap<URI, CopyOnWriteArraySet<CiiOldbDpSubscription>> callbacks;
	private final PriorityBlockingQueue<CiiOldbPubSubDpEvent> queue;
	private volatile boolean running = true;

	public CiiOldbDpMessageScheduler(ConcurrentHashMap<URI, CopyOnWriteArraySet<CiiOldbDpSubscription>> callbacks,
			PriorityBlockingQueue<CiiOldbPubSubDpEvent> queue) {
		this.callbacks = callbacks;
		this.queue = queue;
	}

	@Override
	public void run() {
		while (running) {
			CiiOldbPubSubDpEvent event;
			try {
				event = queue.poll(POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return;
			}
			Set<CiiOldbDpSubscription> targets = event == null ? null : callbacks.get(event.getUri());
			if (targets == null) {
				continue;
			}
			for (CiiOldbDpSubscription callback : targets) {
				// A failing callback is logged and does not keep the event from the others.
				try {
					switch (event.getMessagePack().getMessage()) {
					case VALUE:
						callback.newValue(event.getValue(), event.getUri());
						break;
					case DEL:
						callback.dpRemoved(event.getUri());
						break;
					case CALC:
						if (callback instanceof CiiOldbGeneralSubscription) {
							((CiiOldbGeneralSubscription) callback).dpQualityRecalculation(event.getUri(),
									event.getMessagePack().getValuePack());
						}
						break;
					default:
						break;
					}
				} catch (RuntimeException e) {
					logger.error("Data point subscription callback failed: " + e.getMessage(), e);
				}
			}
		}
	}

	/** Stops the scheduler within one poll interval. */
	public void close() {
		running = false;
	}
}
