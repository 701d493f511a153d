package elt.oldb.client.redis.pubsub;

/**
 * The general pub/sub channels; toString() gives the channel's name.
 */
public enum CiiOldbRedisChannel {
	/** Messages "timestamp uri" for each data point created. */
	CREATED_DPS,
	/** Messages "timestamp uri" for each data point deleted. */
	DELETED_DPS,
	/** Messages "timestamp relativeName [uri]" for each metadata update. */
	METADATA_UPDATE
}
