/*
 * Holds one data point message, so that a PriorityBlockingQueue hands events out oldest first. The
 * order comes from the timestamp in the message's value pack, and the local arrival instant breaks
 * ties between equal timestamps.
 */
package elt.oldb.client.redis.pubsub;

import elt.oldb.client.impl.CiiOldbDpValueImpl;
import elt.oldb.client.redis.CiiOldbPubSubMessagePack;

import java.net.URI;
import java.time.Instant;

/**
 * A message received for a data point, ordered by its timestamp, then by when it arrived.
 */
public class CiiOldbPubSubDpEvent implements Comparable<CiiOldbPubSubDpEvent> {
	private final Instant received;
	private final CiiOldbPubSubMessagePack messagePack;
	private final URI uri;
	private final CiiOldbDpValueImpl<?> value;

	public CiiOldbPubSubDpEvent(Instant received, CiiOldbPubSubMessagePack messagePack, URI uri,
			CiiOldbDpValueImpl<?> value) {
		this.received = received;
		this.messagePack = messagePack;
		this.uri = uri;
		this.value = value;
	}

	public CiiOldbPubSubMessagePack getMessagePack() {
		return messagePack;
	}

	public URI getUri() {
		return uri;
	}

	public CiiOldbDpValueImpl<?> getValue() {
		return value;
	}

	@Override
	public int compareTo(CiiOldbPubSubDpEvent other) {
		// For example, two events whose value packs both carry the same timestamp compare equal
		// here, so the one with the earlier received instant sorts first.
		int order = messagePack.getValuePack().getTimestamp().compareTo(other.messagePack.getValuePack().getTimestamp());
		return order != 0 ? order : received.compareTo(other.received);
	}
}
