/*
 * Pairs a received Pub/Sub message with the value pack decoded for it, keeping both as final
 * references that the getters return unchanged.
 */
package elt.oldb.client.redis;

import elt.oldb.client.redis.pubsub.CiiOldbRedisMessage;

/**
 * General wrapper for Pub/Sub event.
 *
 */
public class CiiOldbPubSubMessagePack {
	private final CiiOldbRedisMessage message;
	private final CiiOldbRedisValuePack valuePack;
	
	public CiiOldbPubSubMessagePack(final CiiOldbRedisMessage message, final CiiOldbRedisValuePack valuePack) {
		this.message = message;
		this.valuePack = valuePack;
	}
	
	public CiiOldbRedisMessage getMessage() {
		return message;
	}
	
	public CiiOldbRedisValuePack getValuePack() {
		return valuePack;
	}
}
