package elt.oldb.client.redis.abstraction;

import elt.common.AttributeType;
import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbRedisInterface;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.client.redis.pubsub.CiiOldbPubSubListener;
import elt.oldb.client.redis.pubsub.CiiOldbRedisMessage;
import elt.oldb.client.redis.pubsub.CiiOldbRedisPubSubInterface;
import elt.oldb.client.util.CiiOldbSerializationUtil;
import elt.oldb.exceptions.CiiOldbStorageError;
import elt.storage.BigDataStorage;

import io.lettuce.core.KeyValue;
import io.lettuce.core.RedisURI;
import io.lettuce.core.ScanArgs;
import io.lettuce.core.ScanIterator;
import io.lettuce.core.cluster.api.sync.RedisClusterCommands;

import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One Redis server, single or cluster, behind the commands both connection kinds share. A data
 * point's record is kept under the path of its URI, and its messages go to the channel of that
 * same name on the pub/sub server.
 */
public class CiiOldbRedisAbstractClient implements CiiOldbRedisInterface {
	private final RedisClusterCommands<String, byte[]> commands;
	private final CiiOldbRedisPubSubInterface pubsub;
	private final CiiOldbDataLocation location;
	private final BigDataStorage bigDataStorage;
	private final String name;

	/**
	 * @param location VALUE for a data server, MEMORY_ONLY_REDIS for an external one
	 * @param alias the external server's alias, or null for a data server
	 */
	public CiiOldbRedisAbstractClient(RedisClusterCommands<String, byte[]> commands, CiiOldbRedisPubSubInterface pubsub,
			CiiOldbDataLocation location, BigDataStorage bigDataStorage, String alias, RedisURI redisUri) {
		this.commands = commands;
		this.pubsub = pubsub;
		this.location = location;
		this.bigDataStorage = bigDataStorage;
		this.name = alias == null ? redisUri.toString() : alias + " (" + redisUri + ")";
	}

	/**
	 * Stores the record and publishes a VALUE message with it. With clientFilter, a value and
	 * quality equal to the stored ones are neither stored nor published, and the stored record is
	 * returned. Without write, the value is only published and the record stays as it is.
	 *
	 * @return the record as it is now stored
	 */
	@Override
	public <T> CiiOldbRedisValuePack write(URI oldbUri, CiiOldbRedisValuePack value, boolean clientFilter, boolean write)
			throws CiiOldbStorageError {
		if (clientFilter) {
			CiiOldbRedisValuePack stored = readDp(oldbUri);
			if (stored != null && stored.getQuality() == value.getQuality()
					&& Objects.deepEquals(stored.getValue(), value.getValue())) {
				return stored;
			}
		}
		try {
			if (write) {
				commands.set(oldbUri.getPath(), CiiOldbSerializationUtil.serializeDP(value.getTimestamp(), value.getQuality(),
						value.getLocation(), value.getType(), value.getTrace(), value.getValue()));
			}
			publish(oldbUri.getPath(), CiiOldbSerializationUtil.serializeMessage(CiiOldbRedisMessage.VALUE,
					value.getTimestamp(), value.getValue(), value.getQuality(), value.getType(), value.getTrace(),
					value.getLocation()));
		} catch (IOException | RuntimeException e) {
			throw storageError("write " + oldbUri, e);
		}
		return value;
	}

	@Override
	public List<KeyValue<String, byte[]>> read(String... key) throws CiiOldbStorageError {
		try {
			return commands.mget(key);
		} catch (RuntimeException e) {
			throw storageError("read " + String.join(" ", key), e);
		}
	}

	/**
	 * @return the point's record, or null when there is none
	 */
	@Override
	public CiiOldbRedisValuePack readDp(URI oldbUri) throws CiiOldbStorageError {
		try {
			byte[] record = commands.get(oldbUri.getPath());
			return record == null ? null : CiiOldbSerializationUtil.deserializeDP(record, oldbUri);
		} catch (IOException | RuntimeException e) {
			throw storageError("read " + oldbUri, e);
		}
	}

	/**
	 * Reads a value kept outside its record: on an external server (MEMORY_ONLY_REDIS) from its
	 * Redis, and on a data server from the large storage (HDFS). This client keeps one connection
	 * to its server, so connectionId is not needed to find the value.
	 */
	@Override
	public Object readFromExternal(String storageId, int connectionId, AttributeType oma3Type) throws CiiOldbStorageError {
		try {
			byte[] data = location == CiiOldbDataLocation.MEMORY_ONLY_REDIS ? commands.get(storageId)
					: bigDataStorage.read(storageId);
			if (data == null) {
				throw new CiiOldbStorageError("No value is kept under " + storageId + " on " + name);
			}
			return CiiOldbSerializationUtil.deserializeValue(oma3Type, data);
		} catch (IOException | RuntimeException e) {
			throw storageError("read " + storageId, e);
		}
	}

	@Override
	public void subscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callback, String... channel) {
		pubsub.subscribe(listener, callback, channel);
	}

	@Override
	public void unsubscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callback, String... channel) {
		pubsub.unsubscribe(listener, callback, channel);
	}

	@Override
	public void subscribeToDp(URI uri, CiiOldbDpSubscription sub) {
		pubsub.subscribeToDp(uri, sub);
	}

	@Override
	public void unsubscribeFromDp(URI uri, CiiOldbDpSubscription sub) {
		pubsub.unsubscribeFromDp(uri, sub);
	}

	@Override
	public boolean keyExists(URI oldbUri) throws CiiOldbStorageError {
		try {
			return commands.exists(oldbUri.getPath()) > 0;
		} catch (RuntimeException e) {
			throw storageError("look up " + oldbUri, e);
		}
	}

	@Override
	public void publish(String channel, byte[] value) {
		pubsub.publish(channel, value);
	}

	/**
	 * Removes the point's record and publishes a DEL message for it.
	 */
	@Override
	public void delete(URI oldbUri) throws CiiOldbStorageError {
		try {
			commands.del(oldbUri.getPath());
			publish(oldbUri.getPath(), CiiOldbSerializationUtil.serializeMessage(CiiOldbRedisMessage.DEL, Instant.now(),
					null, null, null, null, null));
		} catch (IOException | RuntimeException e) {
			throw storageError("delete " + oldbUri, e);
		}
	}

	/**
	 * Removes a value kept on this external server. This client keeps one connection to its
	 * server, so connectionId is not needed to find the value.
	 */
	@Override
	public void deleteDpFromExternal(String key, int connectionId) throws CiiOldbStorageError {
		try {
			commands.del(key);
		} catch (RuntimeException e) {
			throw storageError("delete " + key, e);
		}
	}

	/** The keys matching a Redis glob pattern, on every node of a cluster. */
	@Override
	public List<String> scan(String pattern) {
		List<String> keys = new ArrayList<>();
		ScanIterator.scan(commands, ScanArgs.Builder.matches(pattern)).forEachRemaining(keys::add);
		return keys;
	}

	/** @return whether every key had a timeout set */
	@Override
	public Boolean expire(List<String> keys, long seconds) {
		boolean all = true;
		for (String key : keys) {
			all &= commands.expire(key, seconds);
		}
		return all;
	}

	@Override
	public CiiOldbDataLocation getInterfaceType() {
		return location;
	}

	/** @return whether every key had its timeout removed */
	@Override
	public Boolean persist(List<String> keys) {
		boolean all = true;
		for (String key : keys) {
			all &= commands.persist(key);
		}
		return all;
	}

	private CiiOldbStorageError storageError(String action, Exception cause) {
		return new CiiOldbStorageError(String.format("Could not %s on %s: %s", action, name, cause.getMessage()), cause);
	}
}
