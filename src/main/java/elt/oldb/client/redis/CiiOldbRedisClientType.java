package elt.oldb.client.redis;

/**
 * Type of redis client.
 *
 */
public enum CiiOldbRedisClientType {
	/** Client implementation based on RedisClient. */
	SINGLE, 
	
	/** Client implementation based on RedisClusterClient. */
	CLUSTER
}
