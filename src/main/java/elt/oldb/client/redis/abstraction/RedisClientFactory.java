/*
 * Two overloads, one for a single-server connection and one for a cluster connection, each set the
 * command timeout on the given connection and then wrap its synchronous command API in a
 * CiiOldbRedisAbstractClient, together with the pub/sub, location, storage, alias and URI passed
 * through unchanged. The timeout is set on the connection object itself, so it holds for every
 * command issued through that connection, not only through the returned client.
 */
package elt.oldb.client.redis.abstraction;

import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbRedisInterface;
import elt.oldb.client.redis.pubsub.CiiOldbRedisPubSubInterface;
import elt.storage.BigDataStorage;

import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.cluster.api.StatefulRedisClusterConnection;

import java.time.Duration;

/**
 * Builds the OLDB's client of one Redis server from a single or a cluster connection. Commands
 * time out after {@link CiiOldbRedisInterface#REDIS_OPERATION_TIMEOUT} seconds.
 */
public class RedisClientFactory {
	private RedisClientFactory() {
		// prevent instance creation
	}

	public static CiiOldbRedisAbstractClient construct(StatefulRedisConnection<String, byte[]> connection,
			CiiOldbRedisPubSubInterface pubsub, CiiOldbDataLocation location, BigDataStorage bigDataStorage, String alias,
			RedisURI redisUri) {
		// The timeout must be set before sync() is used, because a synchronous command blocks for
		// at most the connection's timeout and then fails with Lettuce's timeout exception.
		connection.setTimeout(Duration.ofSeconds(CiiOldbRedisInterface.REDIS_OPERATION_TIMEOUT));
		return new CiiOldbRedisAbstractClient(connection.sync(), pubsub, location, bigDataStorage, alias, redisUri);
	}

	public static CiiOldbRedisAbstractClient construct(StatefulRedisClusterConnection<String, byte[]> connection,
			CiiOldbRedisPubSubInterface pubsub, CiiOldbDataLocation location, BigDataStorage bigDataStorage, String alias,
			RedisURI redisUri) {
		connection.setTimeout(Duration.ofSeconds(CiiOldbRedisInterface.REDIS_OPERATION_TIMEOUT));
		return new CiiOldbRedisAbstractClient(connection.sync(), pubsub, location, bigDataStorage, alias, redisUri);
	}
}
