package elt.oldb.client.redis.pubsub;

import elt.log.CiiLogManager;
import elt.oldb.client.CiiOldbGeneralSubscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.logging.log4j.Logger;

/**
 * Takes the general events from the queue on a thread of its own and hands each to every
 * registered callback: createdDp, dpRemoved or metaDataUpdate by its channel.
 */
public class CiiOldbGeneralEventHandler implements Runnable {
	private static final Logger logger = CiiLogManager.getLogger(CiiOldbGeneralEventHandler.class.getCanonicalName());

	private final PriorityBlockingQueue<CiiOldbPubSubGeneralEvent> queue;
	private final List<CiiOldbGeneralSubscription> callbacks;
	private final Object callbacksLock;
	private Thread thread;

	/**
	 * @param callbacksLock guards callbacks, which the subscriber changes
	 */
	public CiiOldbGeneralEventHandler(PriorityBlockingQueue<CiiOldbPubSubGeneralEvent> queue,
			List<CiiOldbGeneralSubscription> callbacks, Object callbacksLock) {
		this.queue = queue;
		this.callbacks = callbacks;
		this.callbacksLock = callbacksLock;
	}

	/**
	 * Starts the handler's daemon thread; once it runs, a further call does nothing.
	 */
	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this, CiiOldbGeneralEventHandler.class.getName());
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Override
	public void run() {
		while (true) {
			CiiOldbPubSubGeneralEvent event;
			List<CiiOldbGeneralSubscription> targets;
			try {
				event = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			synchronized (callbacksLock) {
				targets = new ArrayList<>(callbacks);
			}
			for (CiiOldbGeneralSubscription callback : targets) {
				// A failing callback is logged and does not keep the event from the others.
				try {
					switch (event.getChannel()) {
					case CREATED_DPS:
						callback.createdDp(event.getUri());
						break;
					case DELETED_DPS:
						callback.dpRemoved(event.getUri());
						break;
					case METADATA_UPDATE:
						if (event.getUri() == null) {
							callback.metaDataUpdate(event.getRelativeName());
						} else {
							callback.metaDataUpdate(event.getRelativeName(), event.getUri());
						}
						break;
					}
				} catch (RuntimeException e) {
					logger.error("General subscription callback failed: " + e.getMessage(), e);
				}
			}
		}
	}
}
