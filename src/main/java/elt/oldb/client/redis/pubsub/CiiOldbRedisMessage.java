package elt.oldb.client.redis.pubsub;

/**
 * This enumeration gives you types of PUB/SUB messages
 */
public enum CiiOldbRedisMessage
{
	/**
	 * These byte values are what getMessage decodes, so changing one breaks decoding of messages
	 * that carry the old value.
	 */
	VALUE((byte)0),
	CALC((byte)1),
	DEL((byte)2),
	CONFIG((byte)3);

	private final byte ordinal;

	CiiOldbRedisMessage(byte ordinal) {
		this.ordinal = ordinal;
	}

	/**
	 * Get byte representation of message
	 * @return byte representation of message
	 */
	public byte getOrdinal() {
		return ordinal;
	}

	/**
	 * Message from byte representation
	 * @param ordinal byte representation
	 * @return CiiOldbRedisMessage
	 * @throws IllegalArgumentException
	 */
	public static CiiOldbRedisMessage getMessage(byte ordinal) throws IllegalArgumentException {
		for (CiiOldbRedisMessage message : CiiOldbRedisMessage.values()) {
			if (message.getOrdinal() == ordinal)
				return message;
		}

		throw new IllegalArgumentException("No quality with ordinal" + ordinal);
	}

	/**
	 * Compare message with param and return the worst one. Lower values are better.
	 * @param mess
	 * @return worst message
	 */
	public CiiOldbRedisMessage worst(CiiOldbRedisMessage mess) {
		// compareTo follows declaration order, so later constants count as worse, and a null
		// argument yields this; for example, VALUE.worst(DEL) is DEL.
		if (mess == null || this.compareTo(mess) >= 0)
			return this;
		else
			return mess;
	}
}
