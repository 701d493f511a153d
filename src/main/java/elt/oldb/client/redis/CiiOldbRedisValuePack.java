package elt.oldb.client.redis;

import elt.common.AttributeType;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.CiiOldbDpValue;
import elt.oldb.client.impl.CiiOldbDpValueImpl;

import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Instant;

/**
 * Class that contains all information that is need by CiiOldbDpValue so it can be constructed.
 * Also it contans data about all metadata fields.
 *
 */
public class CiiOldbRedisValuePack {
	private final Instant timestamp;
	/**
	 * Not final because getDpValue replaces a null quality with OK.
	 */
	private CiiOldbDpQuality quality;
	private final CiiOldbDataLocation location;
	private final AttributeType type;
	private final ByteBuffer trace;
	private final int size;
	private final Object value;
	private final URI uri;
	private final String address;
	
	public CiiOldbRedisValuePack(
			final Instant timestamp, 
			final CiiOldbDpQuality quality, 
			final CiiOldbDataLocation location, 
			final AttributeType type, 
			final ByteBuffer trace, 
			final int size, 
			final Object value, 
			final URI uri,
			final String address) {
		
		this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
		this.type = type;
		this.trace = trace;
		this.size = size;
		this.value = value;
		this.uri = uri;
		this.address = address;
	}
	
	/** Return timestamp. */
	public Instant getTimestamp() {
		return timestamp;
	}
	
	/** Return quality. */
	public CiiOldbDpQuality getQuality() {
		return quality;
	}
	
	/** Return data location. */
	public CiiOldbDataLocation getLocation() {
		return location;
	}
	
	/** Return attribute type. */
	public AttributeType getType() {
		return type;
	}
	
	/** Return trace. */
	public ByteBuffer getTrace() {
		return trace;
	}
	
	/** Get value of data point. */
	public Object getValue() {
		return value;
	}
	
	/** Get size of data point. */
	public int getSize() {
		return size;
	}
	
	/** Return new {@link CiiOldbDpValue} according all available information from redis. */
	public CiiOldbDpValue<?> getDpValue() {
		// The OK default is stored back, so getQuality also returns OK after this call.
		quality = quality == null ? CiiOldbDpQuality.OK : quality;
		return new CiiOldbDpValueImpl<>(value, quality, timestamp, uri, getArray(trace)); 
	}
	
	/** Get address of corresponding point on external storage. */
	public String getAddress() {
		return address;
	}
	
	/** Convert bytebuffer to array. */
	public static byte[] getArray(ByteBuffer buffer) {
		byte [] array = null;
		
		// Only buffers with an accessible backing array are converted; direct or read-only buffers
		// give null. The whole backing array is returned, ignoring position, limit and array
		// offset.
		if(buffer != null && buffer.hasArray()) {
			array = buffer.array();
		}
		
		return array;
	}
}
