package elt.oldb.client.redis.pubsub;

import java.net.URI;
import java.time.Instant;

/**
 * A message received on a general channel, ordered by its timestamp, then by when it arrived.
 */
public class CiiOldbPubSubGeneralEvent implements Comparable<CiiOldbPubSubGeneralEvent> {
	private final Instant timestamp;
	private final Instant received;
	private final CiiOldbRedisChannel channel;
	private final URI uri;
	private final String relativeName;

	/**
	 * @param uri the data point, or null for a metadata update without one
	 * @param relativeName the metadata's name, for metadata updates only
	 */
	public CiiOldbPubSubGeneralEvent(Instant timestamp, Instant received, CiiOldbRedisChannel channel, URI uri,
			String relativeName) {
		this.timestamp = timestamp;
		this.received = received;
		this.channel = channel;
		this.uri = uri;
		this.relativeName = relativeName;
	}

	public CiiOldbRedisChannel getChannel() {
		return channel;
	}

	public URI getUri() {
		return uri;
	}

	public String getRelativeName() {
		return relativeName;
	}

	@Override
	public int compareTo(CiiOldbPubSubGeneralEvent other) {
		int order = timestamp.compareTo(other.timestamp);
		return order != 0 ? order : received.compareTo(other.received);
	}
}
