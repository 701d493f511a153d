/*
 * Converts datapoint values and their metadata to and from a little-endian binary layout used for
 * stored records and pub/sub messages. serializeDP and serializeMessage write a fixed header: a
 * nanosecond timestamp, quality, location, the type ordinal, the prefix size, the data size and a
 * zero offset. They then append an optional JSON prefix and the value bytes from serializeValue.
 * deserializeDP and deserializeMessage read the same layout back and hand the data section to
 * deserializeValue, or decode it as a plain string for the two string-backed locations. Vector and
 * matrix types go through innerTypeMap to writeArray and readArray by element type. Messages add a
 * leading message-type byte, and DEL and CONFIG messages stop after the timestamp.
 */
package elt.oldb.client.util;

import elt.common.AttributeType;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbPubSubMessagePack;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.client.redis.pubsub.CiiOldbRedisMessage;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CiiOldbSerializationUtil {
	
	/**
	 * ISO-8859-1 encodes each character of its range as exactly one byte, so the encoded length
	 * equals String.length() for such text; writeArray relies on this when it sizes string lists.
	 */
	private static final Charset stringCodingCharset = StandardCharsets.ISO_8859_1;

	/**
	 * Maps each vector and matrix type to its element type. A matrix is therefore written as a
	 * flat list exactly like a vector of the same element, with no dimensions stored.
	 */
	public static final Map<AttributeType, AttributeType> innerTypeMap = new HashMap<AttributeType, AttributeType>();

	static {
		innerTypeMap.put(AttributeType.VECTOR_INT16, AttributeType.INT16);
		innerTypeMap.put(AttributeType.VECTOR_INT32, AttributeType.INT32);
		innerTypeMap.put(AttributeType.VECTOR_INT64, AttributeType.INT64);
		innerTypeMap.put(AttributeType.VECTOR_SINGLE, AttributeType.SINGLE);
		innerTypeMap.put(AttributeType.VECTOR_DOUBLE, AttributeType.DOUBLE);
		innerTypeMap.put(AttributeType.VECTOR_STRING, AttributeType.STRING);
		innerTypeMap.put(AttributeType.MATRIX2D_INT16, AttributeType.INT16);
		innerTypeMap.put(AttributeType.MATRIX2D_INT32, AttributeType.INT32);
		innerTypeMap.put(AttributeType.MATRIX2D_INT64, AttributeType.INT64);
		innerTypeMap.put(AttributeType.MATRIX2D_DOUBLE, AttributeType.DOUBLE);
		innerTypeMap.put(AttributeType.MATRIX2D_SINGLE, AttributeType.SINGLE);
	}

	public static byte[] serializeDP(Instant ts, CiiOldbDpQuality quality, CiiOldbDataLocation location,
			AttributeType type, ByteBuffer prefix, Object value) throws IOException {
		// The value is encoded first, so the header's data size is the length of those encoded
		// bytes.
		return serializeDP(ts, quality, location, type, prefix, serializeValue(type, location, value));
	}

	public static byte[] serializeDP(Instant ts, CiiOldbDpQuality quality, CiiOldbDataLocation location,
			AttributeType type, ByteBuffer prefix, byte[] value) throws IOException {
		return serializeDP(ts, quality, location, type, prefix, value, value.length);
	}
	
	/**
	 * encodedSize goes into the DataSize field as given, while the buffer holds value.length data
	 * bytes, so the two may differ. The header is 8+1+1+1+4+4+4 = 23 bytes; for example, a 10-byte
	 * prefix and a 16-byte value give a 49-byte record.
	 */
	public static byte[] serializeDP(Instant ts, CiiOldbDpQuality quality, CiiOldbDataLocation location,
			AttributeType type, ByteBuffer prefix, byte[] value, int encodedSize) throws IOException {
		int headerLength = 23; // fixed header size, without prefix and data
		int prefixLen = 0;
		if (prefix != null) {
			// A prefix whose position sits at its limit (just written, or consumed by an earlier
			// call's put) is flipped back into read mode, so the same buffer can be passed again;
			// a prefix already in read mode is used from its current position.
			if (prefix.remaining() == 0) {
				prefix.flip();
			}
			prefixLen = prefix.remaining();
		}

		ByteBuffer serializedRecord = ByteBuffer.allocate(headerLength + prefixLen + value.length);
		serializedRecord.order(ByteOrder.LITTLE_ENDIAN);
		
		// The stored value is always a whole multiple of 1,000,000, e.g. 1,500 ms is written as
		// 1,500,000,000 ns.
		serializedRecord.putLong(ts.toEpochMilli() * 1000 * 1000);						// Warning!! value converted from milli to nanoseconds,
																						// because timestamp in Instants are in a resolution of milliseconds
		serializedRecord.put(quality.getOrdinal());										// <Quality>1byte</Quality>
		// The location byte decides on reading whether the data section is read as a raw string or
		// by type.
		serializedRecord.put(location.getOrdinal());
		// The type is stored as its enum ordinal and read back through AttributeType.values(), so
		// reordering the enum constants changes how existing records decode.
		serializedRecord.put((byte) type.ordinal());									// <AttributeDataType>1byte</AttributeDataType>
		serializedRecord.putInt(prefixLen);										// <JSONPrefixSize>4bytes</JSONPrefixSize>
		serializedRecord.putInt(encodedSize);										// <DataSize>4bytes</DataSize>
		// Always zero; both deserializers read and discard it.
		serializedRecord.putInt(0);												// <AddressOffset>4bytes</AddressOffset>

		if (prefixLen != 0) {
			// This put advances the prefix's position to its limit, which the flip above undoes on
			// a later call.
			serializedRecord.put(prefix);	// <JSONPrefix>x bytes</JSONPrefix>
		}

		// An empty value writes nothing, so the record is exactly 23 bytes plus the prefix.
		if (value.length > 0) {
			serializedRecord.put(value);												// <Data>x bytes</Data>
		}

		// The buffer was sized to the exact field total and filled completely, so the backing
		// array is the whole record.
		return serializedRecord.array();
	}

	public static CiiOldbRedisValuePack deserializeDP(byte[] input, URI dpUri) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(input);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Integer division truncates any sub-millisecond part, undoing the multiplication done
		// when writing.
		Instant extractionTime = Instant.ofEpochMilli(buffer.getLong() / (1000 * 1000));	// Warning!! value converted from nanoseconds to milli,
																							// because timestamp from Instants are in a resolution of milliseconds
		CiiOldbDpQuality quality = CiiOldbDpQuality.getQuality(buffer.get());
		CiiOldbDataLocation location = CiiOldbDataLocation.getLocation(buffer.get());
		// A byte outside the enum's ordinal range throws ArrayIndexOutOfBoundsException.
		AttributeType type = AttributeType.values()[buffer.get()];
		int jsonSize = buffer.getInt();
		int dataSize = buffer.getInt();
		buffer.getInt();	// <AddressOffset>4bytes</AddressOffset>, not used
		// The prefix stays an empty buffer when its size is zero, so callers never get null here.
		ByteBuffer prefix = ByteBuffer.allocate(0);
		if (jsonSize != 0) {
			// The declared prefix size is checked against the bytes left before the array is
			// allocated, so a truncated or corrupt record fails with BufferUnderflowException
			// instead of allocating from a bad size.
			if (jsonSize > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] receivedMetadata = new byte[jsonSize];
			buffer.get(receivedMetadata);
			prefix = ByteBuffer.wrap(receivedMetadata);
		}
		
		Object value = null;
		// For these two locations the data is a string (see serializeValue) and is decoded from
		// every remaining byte, ignoring type and dataSize; any other location is read by type.
		switch (location) {
		case MEMORY_ONLY_REDIS:
		case HDFS:
			value = stringCodingCharset.decode(buffer).toString();
			break;
		default: 
			value = deserializeValue(type, buffer, dataSize);
		}
		
		// dataSize is the header value, which can be a caller-supplied encodedSize rather than the
		// actual number of data bytes.
		return new CiiOldbRedisValuePack(extractionTime, quality, location, type, prefix, dataSize, value,
				dpUri, null);
	}

	public static byte[] serializeMessage(CiiOldbRedisMessage msg, Instant ts, Object value, CiiOldbDpQuality quality,
			AttributeType type, ByteBuffer prefix, CiiOldbDataLocation location) throws IOException {
		// -1 tells the full overload to use the payload length as the data size.
		return serializeMessage(msg, ts, -1, value, quality, type, prefix, location);
	}

	/**
	 * Message layout is a message-type byte and an 8-byte timestamp, followed for all types but
	 * DEL and CONFIG by the same fields as a stored record: 1+8+3+12 = 24 header bytes, then the
	 * prefix and payload. For DEL and CONFIG the message is 9 bytes, and quality, type, prefix,
	 * location and value are not touched, so they may be null.
	 */
	public static byte[] serializeMessage(CiiOldbRedisMessage msg, Instant ts, int encodedSize, Object value,
			CiiOldbDpQuality quality, AttributeType type, ByteBuffer prefix, CiiOldbDataLocation location) throws IOException {

		int headerLength = 1 + Long.BYTES;
		int prefixLength = 0;

		byte[] payload = null;

		if (msg != CiiOldbRedisMessage.DEL && msg != CiiOldbRedisMessage.CONFIG) {
			headerLength += (Byte.BYTES + Byte.BYTES + Byte.BYTES + 3 * Integer.BYTES);
			if (prefix != null) {
				if (prefix.remaining() == 0) {
					prefix.flip();
				}
				prefixLength = prefix.remaining();
			}
			payload = serializeValue(type, location, value);
			// An explicit encodedSize is written as given; -1 is replaced by the real payload
			// length.
			encodedSize = (encodedSize == -1) ? payload.length : encodedSize;
			headerLength += payload.length + prefixLength;
		}

		ByteBuffer serializedMessage = ByteBuffer.allocate(headerLength);
		serializedMessage.order(ByteOrder.LITTLE_ENDIAN);
		serializedMessage.put(msg.getOrdinal());									// <MessageType>1byte</MessageType>
		serializedMessage.putLong(ts.toEpochMilli() * 1000 *1000);					// Warning!! value converted from milli to nanoseconds,
																					// because timestamp in Instants are in a resolution of milliseconds

		if (msg == CiiOldbRedisMessage.DEL || msg == CiiOldbRedisMessage.CONFIG) {
			// DEL and CONFIG carry only type and timestamp, so the 9-byte buffer is already full.
			return serializedMessage.array();
		} else {
			serializedMessage.put(quality.getOrdinal());							// <Quality>1byte</Quality>
			serializedMessage.put(location.getOrdinal());							// <Storage Location>1byte</Storage Location>
			serializedMessage.put((byte) type.ordinal());							// <AttributeDataType>1byte</AttributeDataType>
			serializedMessage.putInt(prefixLength);								// <JSONPrefixSize>4bytes</JSONPrefixSize>
			serializedMessage.putInt(encodedSize);									// <DataSize>4bytes</DataSize>
			serializedMessage.putInt(0);											// <AddressOffset>4bytes</AddressOffset>

			if (prefixLength != 0) {
				serializedMessage.put(prefix);												// <JSONPrefix>x bytes</JSONPrefix>
			}

			if (payload.length != 0) {
				serializedMessage.put(payload);										// <Data>x bytes</Data>
			}

			return serializedMessage.array();
		}
	}

	/**
	 * Reads the layout written by serializeMessage. For DEL and CONFIG it returns a value pack
	 * holding only the timestamp and URI, with the other fields null and size 0.
	 */
	public static CiiOldbPubSubMessagePack deserializeMessage(byte[] input, URI dpUri) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(input);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		CiiOldbRedisMessage msgType = CiiOldbRedisMessage.getMessage(buffer.get());			// <MessageType>1byte</MessageType>
		Instant extractionTime = Instant.ofEpochMilli(buffer.getLong() / (1000 * 1000));	// Warning!! value converted from nanoseconds to milli,
																							// because timestamp from Instants are in a resolution of milliseconds
		if (msgType == CiiOldbRedisMessage.DEL || msgType == CiiOldbRedisMessage.CONFIG) {
			return new CiiOldbPubSubMessagePack(msgType,
					new CiiOldbRedisValuePack(extractionTime, null, null, null, null, 0, null, dpUri, null));
		} else {
			CiiOldbDpQuality quality = CiiOldbDpQuality.getQuality(buffer.get()); 			// <Quality>1byte</Quality>
			CiiOldbDataLocation location = CiiOldbDataLocation.getLocation(buffer.get());
			AttributeType type = AttributeType.values()[buffer.get()];						// <AttributeDataType>1byte</AttributeDataType>
			int jsonSize = buffer.getInt();													// <JSONSize>4bytes</JSONSize>
			int dataSize = buffer.getInt();													// <DataSize>4bytes</DataSize>
			buffer.getInt();																// <AddressOffset>4bytes</AddressOffset>, not used
			ByteBuffer prefix = ByteBuffer.allocate(0);
			if (jsonSize != 0) {
				// Same guard as in deserializeDP: the prefix size is checked before allocating its
				// array.
				if (jsonSize > buffer.remaining()) {
					throw new BufferUnderflowException();
				}
				byte[] receivedMetadata = new byte[jsonSize];
				buffer.get(receivedMetadata);													// <JSONMetadata>x bytes</JSONMetadata>
				prefix = ByteBuffer.wrap(receivedMetadata);
			}
			
			Object value = null;
			// As in deserializeDP, string-backed locations decode all remaining bytes and other
			// locations decode by type.
			switch (location) {
			case MEMORY_ONLY_REDIS:
			case HDFS:
				value = stringCodingCharset.decode(buffer).toString();
				break;
			default: 
				value = deserializeValue(type, buffer, dataSize);
			}
			
			return new CiiOldbPubSubMessagePack(msgType, new CiiOldbRedisValuePack(extractionTime, quality, location, type,
					prefix, dataSize, value, dpUri, null));
		}
	}

	/***
	 * <b>Method that serializes a value and splits it into slices of at most sliceSizeLimit bytes,
	 * to be stored in Redis.</b>
	 * 
	 * @throws IOException 
	 */
	public static byte[][] serializeAndSliceValue(AttributeType type, Object value, int sliceSizeLimit) throws IOException {
		// The location is null, so the value is always encoded by its type, never by the
		// string-location path.
		byte[] byteArray = serializeValue(type, null, value);
		// sliceSizeLimit must be positive, since zero makes this modulo throw ArithmeticException.
		int redundantSliceSize = byteArray.length % sliceSizeLimit;
		// Example: 2,500 bytes with a limit of 1,000 leaves a remainder of 500 and gives 3 slices
		// of 1,000, 1,000 and 500; exactly 2,000 bytes gives 2 full slices. An empty value gives
		// no slices.
		int nSlices = redundantSliceSize > 0 ? Math.floorDiv(byteArray.length, sliceSizeLimit) + 1
				: Math.floorDiv(byteArray.length, sliceSizeLimit);

		int lastUsedByteOfValue = 0;
		byte[][] byteArraySlices = new byte[nSlices][];
		for (int i = 0; i < nSlices; i++) {
			// Every slice except the last is full; the last takes the remainder, or is full when
			// the length divides evenly.
			int sliceSize = (i < nSlices - 1 || redundantSliceSize == 0) ? sliceSizeLimit : redundantSliceSize;
			byte[] slice = new byte[sliceSize];
			System.arraycopy(byteArray, lastUsedByteOfValue, slice, 0, slice.length);
			lastUsedByteOfValue += sliceSize;
			byteArraySlices[i] = slice;
		}
		return byteArraySlices;
	}
	
	/**
	 * For MEMORY_ONLY_REDIS and HDFS the value must be a String and is stored as its encoded text
	 * whatever the type. Otherwise it is encoded by type in little-endian order. INT32, INT64,
	 * DOUBLE, SINGLE, STRING, BOOLEAN and BINARY cast without an instanceof check, so a wrong
	 * class throws ClassCastException rather than IllegalArgumentException.
	 */
	public static byte[] serializeValue(AttributeType type, CiiOldbDataLocation location, Object value) throws IOException {
		ByteBuffer msg = null;

		if (location == CiiOldbDataLocation.MEMORY_ONLY_REDIS || location == CiiOldbDataLocation.HDFS) {
			return stringCodingCharset.encode((String) value).array();
		}

		// A null value is rejected for every location except the two string-backed ones.
		if (value == null) {
			throw new IllegalArgumentException(String.format("Provided value shouldn't be null"));
		}

		switch (type) {
		case INT8: {
			if (!(value instanceof Number)) {
				throw new IllegalArgumentException(
						String.format("Serialization value of type %s is not a number but is %s", type, value.getClass()));
			}
			Number v = (Number) value;

			// Any Number is accepted and truncated to its low 8 bits by byteValue, e.g. 300 is
			// written as 44.
			msg = ByteBuffer.allocate(Byte.BYTES);
			msg.put(v.byteValue());
			break;
		}
		// Both types need a Short. UINT8 keeps only the low byte, e.g. 200 is written as 0xC8 and
		// read back as 200 by deserializeValue.
		case UINT8:
		case INT16: {
			if (!(value instanceof Short)) {
				throw new IllegalArgumentException(
						String.format("Serialization value of type %s is not a short, but %s", type, value.getClass()));
			}
			Short s = (Short) value;

			// UINT8 takes one byte, as it is read back.
			msg = ByteBuffer.allocate(type == AttributeType.UINT8 ? Byte.BYTES : Short.BYTES);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			if (type == AttributeType.UINT8) {
				msg.put(s.byteValue());
			} else {
				msg.putShort(s);
			}
			break;
		}
		// Writes the low two bytes of the Integer, low byte first, e.g. 65535 becomes FF FF;
		// higher bits are dropped.
		case UINT16: {
			if (!(value instanceof Integer)) {
				throw new IllegalArgumentException(
						String.format("Serialization value of type %s is not an integer, but %s", type, value.getClass()));
			}
			Integer i = (Integer) value;

			msg = ByteBuffer.allocate(Short.BYTES);
			msg.order(ByteOrder.LITTLE_ENDIAN);

			byte b1 = (byte) ((i >> 0) & 0xff);
			byte b2 = (byte) ((i >> 8) & 0xff);

			msg.put(b1);
			msg.put(b2);
			break;
		}
		case INT32: {
			msg = ByteBuffer.allocate(Integer.BYTES);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			msg.putInt(((Integer) value).intValue());
			break;
		}
		// Writes the low four bytes of the Long, low byte first, e.g. 4,294,967,295 becomes FF FF
		// FF FF and reads back as the same long.
		case UINT32: {
			if (!(value instanceof Long)) {
				throw new IllegalArgumentException(
						String.format("Serialization value of type %s is not long, but %s", type, value.getClass()));
			}

			msg = ByteBuffer.allocate(Integer.BYTES);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			Long l = (Long) value;

			byte b1 = (byte) ((l >> 0) & 0xff);
			byte b2 = (byte) ((l >> 8) & 0xff);
			byte b3 = (byte) ((l >> 16) & 0xff);
			byte b4 = (byte) ((l >> 24) & 0xff);

			msg.put(b1);
			msg.put(b2);
			msg.put(b3);
			msg.put(b4);
			break;
		}
		case INT64: {
			msg = ByteBuffer.allocate(Long.BYTES);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			msg.putLong(((Long) value).longValue());
			break;
		}
		case UINT64: {
			if (!(value instanceof BigInteger)) {
				throw new IllegalArgumentException(String.format(
						"Invalid type for casting UINT64, expected BigInteger but got: %s", value.getClass()));
			}

			// longValue keeps the low 64 bits, so 2^64-1 becomes -1L; its all-FF bytes are read
			// back as 2^64-1 by the unsigned BigInteger in deserializeValue.
			long l = ((BigInteger) value).longValue();
			msg = ByteBuffer.allocate(Long.BYTES);
			msg.order(ByteOrder.LITTLE_ENDIAN);

			// Bytes are taken least significant first, the same order putLong would use in
			// little-endian mode.
			byte b1 = (byte) ((l >> 0) & 0xff);
			byte b2 = (byte) ((l >> 8) & 0xff);
			byte b3 = (byte) ((l >> 16) & 0xff);
			byte b4 = (byte) ((l >> 24) & 0xff);
			byte b5 = (byte) ((l >> 32) & 0xff);
			byte b6 = (byte) ((l >> 40) & 0xff);
			byte b7 = (byte) ((l >> 48) & 0xff);
			byte b8 = (byte) ((l >> 56) & 0xff);

			msg.put(b1);
			msg.put(b2);
			msg.put(b3);
			msg.put(b4);
			msg.put(b5);
			msg.put(b6);
			msg.put(b7);
			msg.put(b8);
			break;
		}
		case DOUBLE: {
			msg = ByteBuffer.allocate(Double.BYTES);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			msg.putDouble(((Double) value).doubleValue());
			break;
		}
		case SINGLE: {
			msg = ByteBuffer.allocate(Float.BYTES);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			msg.putFloat(((Float) value).floatValue());
			break;
		}
		case STRING: {
			String s = (String) value;
			// Charset.encode replaces characters outside ISO-8859-1 instead of throwing.
			msg = stringCodingCharset.encode(s);
			break;
		}
		case BOOLEAN: {
			// Written as 1 or 0; on reading, any nonzero byte counts as true.
			msg = ByteBuffer.allocate(1);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			Boolean b = ((Boolean) value).booleanValue();
			if (b) {
				msg.put((byte) 1);
			} else {
				msg.put((byte) 0);
			}
			break;
		}
		case BINARY: {
			// Copied up to its limit, so that no other bytes of its backing array are taken, and a
			// read-only or direct buffer serializes too.
			ByteBuffer binary = ((ByteBuffer) value).duplicate();
			// duplicate leaves the caller's position untouched, and rewind starts the copy at
			// index 0, so bytes before the caller's position are included too.
			msg = ByteBuffer.allocate(binary.limit());
			msg.put(binary.rewind());
			break;
		}
		case VECTOR_INT16:
		case VECTOR_INT32:
		case VECTOR_INT64:
		case VECTOR_SINGLE:
		case VECTOR_DOUBLE:
		case VECTOR_STRING:
		case MATRIX2D_INT16:
		case MATRIX2D_INT32:
		case MATRIX2D_INT64:
		case MATRIX2D_DOUBLE:
		case MATRIX2D_SINGLE: {
			// The element type comes from innerTypeMap; writeArray has no case for any other type.
			msg = writeArray(innerTypeMap.get(type), value);
			break;
		}
		default: {
			throw new IllegalArgumentException(String.format("Serialization of type %s is not supported", type));
		}
		}

		msg.flip();
		return msg.array();
	}
	
	/**
	 * <b>Serializes lists of basic datatypes.</b>
	 * 
	 * @throws IOException
	 *             problems with encoding Strings
	 */
	@SuppressWarnings("unchecked")
	private static ByteBuffer writeArray(AttributeType type, Object value)
			throws IOException {
		// A null list yields an empty buffer, i.e. zero data bytes.
		if (value == null) {
			return ByteBuffer.allocate(0);
		}

		ByteBuffer inner = null;
		switch (type) {
		case INT16: {
			List<Short> list = (List<Short>) value;
			// Numeric lists are sized exactly, e.g. 3 shorts need 6 bytes. A null element fails
			// when it is unboxed.
			inner = ByteBuffer.allocate(Short.BYTES * list.size());
			inner.order(ByteOrder.LITTLE_ENDIAN);
			for (Short s : list) {
				inner.putShort(s.shortValue());
			}
			break;
		}
		case INT32: {
			List<Integer> list = (List<Integer>) value;
			inner = ByteBuffer.allocate(Integer.BYTES * list.size());
			inner.order(ByteOrder.LITTLE_ENDIAN);
			for (Integer i : list) {
				inner.putInt(i.intValue());
			}
			break;
		}
		case INT64: {
			List<Long> list = (List<Long>) value;
			inner = ByteBuffer.allocate(Long.BYTES * list.size());
			inner.order(ByteOrder.LITTLE_ENDIAN);
			for (Long l : list) {
				inner.putLong(l.longValue());
			}
			break;
		}
		case DOUBLE: {
			List<Double> list = (List<Double>) value;
			inner = ByteBuffer.allocate(Double.BYTES * list.size());
			inner.order(ByteOrder.LITTLE_ENDIAN);
			for (Double d : list) {
				inner.putDouble(d.doubleValue());
			}
			break;
		}
		case SINGLE: {
			List<Float> list = (List<Float>) value;
			inner = ByteBuffer.allocate(Float.BYTES * list.size());
			inner.order(ByteOrder.LITTLE_ENDIAN);
			for (Float f : list) {
				inner.putFloat(f.floatValue());
			}
			break;
		}
		// Layout is a 4-byte element count, then for each element a 4-byte length and its raw
		// bytes. Example: ["ab", null] takes 4 + (4+2) + (4+0) = 14 bytes, and the null is read
		// back as "".
		case STRING: {
			List<String> list = (List<String>) value;

			int bufferLen = Integer.BYTES;	// <len>
			int stringLen = 0;

			for (String s : list) {
				// The length is reset for each element so that a null one counts as zero rather
				// than inheriting the previous length.
				stringLen = 0;
				if (s != null) {
					stringLen = s.length();
				}
				bufferLen += (Integer.BYTES + stringLen);
			}
			
			inner = ByteBuffer.allocate(bufferLen);
			inner.order(ByteOrder.LITTLE_ENDIAN);
			inner.putInt(list.size());			// <len>
			
			for (String s : list) {
				stringLen = 0;
				if (s != null) {
					stringLen = s.length();
				}
				inner.putInt(stringLen);			// <string len>
				// Empty and null strings write only their zero length, with no encoding call.
				if (stringLen > 0) {
					ByteBuffer array = stringCodingCharset.encode(s);
					inner.put(array);				// <string raw>
				}
			}
			break;
		}
		default: {
			throw new IllegalArgumentException(String.format("Array serialization of type %s is not supported", type));
		}
		}
		return inner;
	}
	
	/**
	 * <b>Method to deserialize an array of bytes in binary format to a CiiOldb Java Object.</b>
	 * 
	 * @throws IOException
	 *             problems with deserialization procedures
	 */

	public static Object deserializeValue(AttributeType type, byte[] value) throws IOException {
		// The whole array length is used as the value's byte count, and little-endian order is set
		// here because the header readers set it on their own buffers.
		return deserializeValue(type, ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN), value.length);
	} 
    
    /**
     * Reads from the buffer's current position in the buffer's own byte order, which must be
     * little-endian. nBytesofValue matters only for STRING (zero gives "") and for arrays; scalar
     * types read their fixed width.
     */
    public static Object deserializeValue(AttributeType type, ByteBuffer value, int nBytesofValue) throws IOException {
		Object msg = null;

		switch (type) {
		case INT8: {
			msg = value.get();
			break;
		}
		case UINT8: {
			// Masking undoes sign extension, e.g. byte -56 becomes 200.
			msg = (short) (value.get() & 0xff);
			break;
		}
		case INT16: {
			msg = value.getShort();
			break;
		}
		case UINT16: {
			byte b1 = value.get();
			byte b2 = value.get();
			// Low byte first: bytes FF 00 give 255.
			msg = ((b2 & 0xff) << 8) | (b1 & 0xff);
			break;
		}
		case INT32: {
			msg = value.getInt();
			break;
		}
		case UINT32: {
			byte b1 = value.get();
			byte b2 = value.get();
			byte b3 = value.get();
			byte b4 = value.get();
			// The top byte is widened to long before shifting, so values from 2^31 up stay
			// positive, e.g. FF FF FF FF gives 4,294,967,295.
			msg = ((long) (b4 & 0xff) << 24) | ((b3 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b1 & 0xff);
			break;
		}
		case INT64: {
			msg = value.getLong();
			break;
		}
		case UINT64: {
			// The first byte read is the least significant, so it is named b8 and placed last in
			// the array below.
			byte b8 = value.get();
			byte b7 = value.get();
			byte b6 = value.get();
			byte b5 = value.get();
			byte b4 = value.get();
			byte b3 = value.get();
			byte b2 = value.get();
			byte b1 = value.get();
			// little-endian input, BigInteger expects big-endian bytes
			msg = new BigInteger(1, new byte[] { b1, b2, b3, b4, b5, b6, b7, b8 });
			break;
		}
		case DOUBLE: {
			msg = value.getDouble();
			break;
		}
		case SINGLE: {
			msg = value.getFloat();
			break;
		}
		case STRING: {
			// Zero bytes yields "" without reading; otherwise every remaining byte of the buffer
			// is decoded, not just nBytesofValue bytes.
			if(nBytesofValue == 0) {
				msg = "";
			} else {
				msg = stringCodingCharset.decode(value).toString();
			}
			break;
		}
		case BOOLEAN: {
			msg = value.get() == 0 ? false : true;
			break;
		}
		case BINARY: {
			// slice shares the input's content from the current position to its limit; no bytes
			// are copied.
			msg = value.slice();
			break;
		}
		case VECTOR_INT16:
		case VECTOR_INT32:
		case VECTOR_INT64:
		case VECTOR_SINGLE:
		case VECTOR_DOUBLE:
		case VECTOR_STRING:
		case MATRIX2D_INT16:
		case MATRIX2D_INT32:
		case MATRIX2D_INT64:
		case MATRIX2D_DOUBLE:
		case MATRIX2D_SINGLE: {
			// Returns directly because readArray yields the list itself.
			return readArray(innerTypeMap.get(type), value, nBytesofValue);
		}
		default: {
			throw new IllegalArgumentException(String.format("Deserializing value of type %s is not supported", type));
		}
		}
		return msg;
	}


	/**
	 * <b>reads an entire array of i.e. size n from the buffer</b>
	 * 
	 * @throws IOException
	 *             problems reading String representations
	 */
	private static Object readArray(AttributeType type, ByteBuffer value, int nBytesofValue)
			throws IOException {
		Object msg = null;
		int msgLength = 0;
		switch (type) {
		case INT16: {
			// The element count comes from the byte count, e.g. 10 bytes of INT32 give 2 elements
			// and the 2 left over are not read.
			msgLength = nBytesofValue / Short.BYTES;
			// Capacity is capped by the bytes actually left, so a large declared size does not
			// preallocate a huge list; the loop still throws BufferUnderflowException if the data
			// runs out.
			List<Short> list = new ArrayList<Short>(Math.min(msgLength, value.remaining() / Short.BYTES));
			for (int i = 0; i < msgLength; ++i) {
				list.add(value.getShort());
			}
			msg = list;
			break;
		}
		case INT32: {
			msgLength = nBytesofValue / Integer.BYTES;
			List<Integer> list = new ArrayList<Integer>(Math.min(msgLength, value.remaining() / Integer.BYTES));
			for (int i = 0; i < msgLength; ++i) {
				list.add(value.getInt());
			}
			msg = list;
			break;
		}
		case INT64: {
			msgLength = nBytesofValue / Long.BYTES;
			List<Long> list = new ArrayList<Long>(Math.min(msgLength, value.remaining() / Long.BYTES));
			for (int i = 0; i < msgLength; ++i) {
				list.add(value.getLong());
			}
			msg = list;
			break;
		}
		case DOUBLE: {
			msgLength = nBytesofValue / Double.BYTES;
			List<Double> list = new ArrayList<Double>(Math.min(msgLength, value.remaining() / Double.BYTES));
			for (int i = 0; i < msgLength; ++i) {
				list.add(value.getDouble());
			}
			msg = list;
			break;
		}
		case SINGLE: {
			msgLength = nBytesofValue / Float.BYTES;
			List<Float> list = new ArrayList<Float>(Math.min(msgLength, value.remaining() / Float.BYTES));
			for (int i = 0; i < msgLength; ++i) {
				list.add(value.getFloat());
			}
			msg = list;
			break;
		}
		case STRING: {
			// The string count is read from the data itself, not from nBytesofValue.
			msgLength = value.getInt();
			// Each string needs at least its 4-byte length, which bounds the capacity.
			List<String> list = new ArrayList<String>(Math.min(msgLength, value.remaining() / Integer.BYTES));
			for (int i = 0; i < msgLength; ++i) {
				String s = "";
				int len = value.getInt();
				// A zero or negative length gives "" and consumes no bytes.
				if (len > 0) {
					// The slice is limited to len so only this string is decoded; the position is
					// then advanced by hand because decoding consumed the slice, not value.
					ByteBuffer sliced = value.slice();
					sliced.limit(len);
					s = stringCodingCharset.decode(sliced).toString();
					value.position(value.position() + len);
				}
				list.add(s);
			}
			msg = list;
			break;
		}
		default: {
			throw new IllegalArgumentException(
					String.format("Deserializing array of type %s is not supported", type));
		}
		}
		return msg;
	}
}
