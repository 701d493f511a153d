/*
 * Opens Lettuce connections to one Pub/Sub server, a set of numbered data servers and a set of
 * aliased external servers. Single or cluster clients are chosen by each server's type. Every
 * data-server interface shares the one Pub/Sub client. Data points are routed to a data server by
 * hashing their URI. Every client created is kept so that close() can shut all of them down.
 */
package elt.oldb.client.redis;

import elt.oldb.client.redis.abstraction.CiiOldbRedisAbstractClient;
import elt.oldb.client.redis.abstraction.RedisClientFactory;
import elt.oldb.client.redis.pubsub.CiiOldbRedisClusterPubSubClient;
import elt.oldb.client.redis.pubsub.CiiOldbRedisPubSubInterface;
import elt.oldb.client.redis.pubsub.CiiOldbRedisSinglePubSubClient;
import elt.oldb.client.util.CiiOldbRedisExternalServerInfo;
import elt.oldb.client.util.CiiOldbRedisServerInfo;
import elt.storage.BigDataStorage;

import io.lettuce.core.AbstractRedisClient;
import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisConnectionException;
import io.lettuce.core.RedisURI;
import io.lettuce.core.cluster.RedisClusterClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class responsible of connections to the redis servers. Data points are distributed over the servers by hashing their URI.
 *
 */
public class CiiOldbRedisMultiClient {	
	/**
	 * Keyed by each server's order. Routing only finds an interface when the orders are exactly 0
	 * to n-1.
	 */
	private final Map<Long, CiiOldbRedisInterface> interfaceMap;
	/**
	 * Keyed by alias; a repeated alias replaces the earlier interface, but its client is still
	 * shut down by close().
	 */
	private final Map<String, CiiOldbRedisInterface> interfaceExternalMap;
	private final CiiOldbRedisPubSubInterface pubsub;
	private final List<AbstractRedisClient> clients = new ArrayList<>();
	
	public CiiOldbRedisMultiClient(
			final List<CiiOldbRedisServerInfo> redisServerInfo, 
			final List<CiiOldbRedisExternalServerInfo> redisExternalServersInfo,
			final CiiOldbRedisServerInfo pubSubInfo,
			final BigDataStorage bigDataStorage) throws RedisConnectionException {
		
		interfaceMap = new HashMap<>();
		interfaceExternalMap = new HashMap<>();
		CiiOldbRedisAbstractClient redisInterface;
		
		RedisURI uri = RedisURI.Builder.redis(pubSubInfo.getHostName(), pubSubInfo.getPort()).build();
		
		if(pubSubInfo.getType() == CiiOldbRedisClientType.SINGLE) {
			final RedisClient client = RedisClient.create(uri);
			
			// A single server gets a Pub/Sub connection plus a synchronous command connection; a
			// cluster gets two Pub/Sub connections.
			pubsub = new CiiOldbRedisSinglePubSubClient(client.connectPubSub(new RedisStringByteCodec()), client.connect(new RedisStringByteCodec()).sync());
			clients.add(client);
		} else {
			RedisClusterClient client = RedisClusterClient.create(uri);
			
			pubsub = new CiiOldbRedisClusterPubSubClient(
					client.connectPubSub(new RedisStringByteCodec()), 
					client.connectPubSub(new RedisStringByteCodec()));
			
			clients.add(client);
		}
		
		for(CiiOldbRedisServerInfo info : redisServerInfo) {
			uri = RedisURI.Builder.redis(info.getHostName(), info.getPort()).build();
			
			if(info.getType() == CiiOldbRedisClientType.SINGLE) {
				RedisClient client = RedisClient.create(uri);
				
				// Regular data servers hold values in Redis with no alias; the client type only
				// decides which Lettuce client opens the connection.
				redisInterface = RedisClientFactory.construct(client.connect(new RedisStringByteCodec()), pubsub, CiiOldbDataLocation.VALUE, bigDataStorage, null, uri);
				
				clients.add(client);
			} else {
				RedisClusterClient client = RedisClusterClient.create(uri);
				
				redisInterface = RedisClientFactory.construct(client.connect(new RedisStringByteCodec()), pubsub, CiiOldbDataLocation.VALUE, bigDataStorage, null, uri);
				
				clients.add(client);
			}
			
			interfaceMap.put(info.getOrder(), redisInterface);
		}
		
		for(CiiOldbRedisExternalServerInfo info : redisExternalServersInfo) {
			uri = RedisURI.Builder.redis(info.getHostName(), info.getPort()).build();
			
			if(info.getType() == CiiOldbRedisClientType.SINGLE) {
				RedisClient client = RedisClient.create(uri);
				// External servers are marked as memory-only storage and carry their alias.
				redisInterface = RedisClientFactory.construct(client.connect(new RedisStringByteCodec()), pubsub, CiiOldbDataLocation.MEMORY_ONLY_REDIS, bigDataStorage, info.getAlias(), uri);
				
				clients.add(client);
			} else {
				RedisClusterClient client = RedisClusterClient.create(uri);
				redisInterface = RedisClientFactory.construct(client.connect(new RedisStringByteCodec()), pubsub, CiiOldbDataLocation.MEMORY_ONLY_REDIS, bigDataStorage, info.getAlias(), uri);
				
				clients.add(client);
			}
			
			interfaceExternalMap.put(info.getAlias(), redisInterface);
		}
	}
	
	/** Get interface of corresponding redis cluster. */
	public CiiOldbRedisInterface getRedisInterface(final URI uri) {
		long hash = hash(uri.toString());
		// floorMod maps the hash to 0..n-1. With 2 servers, "a" hashes to 177670, giving order 0.
		// With no data servers the division by zero throws ArithmeticException.
		return interfaceMap.get(Math.floorMod(hash, (long) interfaceMap.size()));
	}
	
	/** Get interface of corresponding external redis cluster. */
	public CiiOldbRedisInterface getRedisInterface(final String alias) {
		return interfaceExternalMap.get(alias);
	}
	
	/** Scan all redis servers for key. */
	public List<String> findKeys(final String key) {
		final ArrayList<String> keys = new ArrayList<>();
		
		interfaceMap.values().forEach(redisInterface -> {
			// Only the data servers are scanned; external servers are not searched.
			keys.addAll(redisInterface.scan(key));
		});
		
		return keys;
	}
	

	/** Implementation of the djb2 hash function, reduced modulo 1061413.
	 * Used to calculate remainder from division of hash of URI to number of clusters.
	 */
	private long hash(final String str) {
	    // The hash stays below 1061413 after every step, so hash*33 plus a char never overflows an
	    // int and the result is never negative. For "a", 5381*33 + 97 = 177670.
	    int hash = 5381;
	    
	    for(int i = 0 ; i < str.length() ; i++) {
	      hash = ( (hash << 5) + hash ) + str.charAt(i);
	      hash = hash % 1061413;
	    }

	    return hash;
	}
	
	/** Get pub/sub client. */
	public CiiOldbRedisPubSubInterface getPubsub() {
		return pubsub;
	}
	
	/** Close the connections to every server. */
	public void close() {
		// Also shuts down the Pub/Sub client, since it was added to the same list.
		clients.forEach(AbstractRedisClient::shutdown);
	}
}
