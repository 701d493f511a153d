package elt.oldb.client.redis;

import elt.common.AttributeType;
import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.redis.pubsub.CiiOldbPubSubListener;
import elt.oldb.exceptions.CiiOldbStorageError;

import io.lettuce.core.KeyValue;

import java.net.URI;
import java.time.Instant;
import java.util.List;

/**
 * This is an interface that used to communicate with redis server. It is a part of abstraction layer. 
 * Each class that implements it should provide connection to 
 * Redis server implementation and hide implementation details from client class like CiiOldbRedisMultiClient. 
 *
 */
public interface CiiOldbRedisInterface {
	/**
	 * The general subscriber splits on this same single space, so message values must not contain
	 * spaces.
	 */
	public static final String MESSAGE_DELIMETER = " ";
	
	public static final long REDIS_OPERATION_TIMEOUT = 10L;
	
	
	
	/** Write metadata to redis. */
	<T> CiiOldbRedisValuePack write(URI oldbUri, CiiOldbRedisValuePack value, boolean clientFilter, boolean write) throws CiiOldbStorageError;

	/** Read date from redis. */
	List<KeyValue<String, byte[]>> read(String... key) throws CiiOldbStorageError;
	
	/** Read metadata from redis. */
	CiiOldbRedisValuePack readDp(URI oldbUri) throws CiiOldbStorageError;
	
	/** Read data directly from external storage. */
	Object readFromExternal(final String storageId, int connectionId, AttributeType oma3Type) throws CiiOldbStorageError;
	
	/** Subscribe to general events and events for concrete datapoint. */
	void subscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callback, String... channel);

	/** Unsubscribe from general events and events for concrete datapoint. */
	void unsubscribe(CiiOldbPubSubListener listener, CiiOldbDpSubscription callback, String... channel);
	
	/** Subscribe to metadata and value updates for a certain datapoint. */
	void subscribeToDp(URI uri, CiiOldbDpSubscription sub);
	
	/** Unsubcribe from metadata and value updates for a certain datapoint.*/
	void unsubscribeFromDp(URI uri, CiiOldbDpSubscription sub);
	
	/** Chech if key exists. */
	boolean keyExists(URI oldbUri) throws CiiOldbStorageError;
		
	/** Publish value to a certain channel. */
	void publish(String channel, byte[] value);
	
	/** Delete point metadata from redis. */
	void delete(URI oldbUri) throws CiiOldbStorageError;
	
	/** Delete point from external storage. */
	void deleteDpFromExternal(String key, int connectionId) throws CiiOldbStorageError;
	
	/** Scan database for existing points. */
	List<String> scan(String pattern);
	
	/** Set timeout for keys. */
	Boolean expire(List<String> keys, long seconds);
	 
	/** Get interface type. Interface type helps to identify location on where data will be stored. */
	CiiOldbDataLocation getInterfaceType(); 
	
	/** Make datapoint stay in memory forever. */
	Boolean persist(List<String> keys);
	
	/** Build a message: timestamp in microseconds followed by the given values, separated by the message delimiter. */
	static String constructGeneralMessage(Instant messageTime, String ... args) {
		// Milliseconds times 1000 gives microseconds whose last three digits are always zero: 1500
		// ms becomes "1500000". Receivers divide by 1000 again.
		String timestamp = String.valueOf((messageTime.toEpochMilli()) * 1000);
		// One extra slot holds the timestamp at index 0; with no args the message is just the
		// timestamp.
		String [] values = new String [args.length + 1];
		
		values[0] = timestamp;
		
		System.arraycopy(args, 0, values, 1, args.length);
		
		return String.join(CiiOldbRedisInterface.MESSAGE_DELIMETER, values);
	}
}
