package elt.oldb.client.redis;

/**
 * Configuration parameter used to specify where the datapoint data is located.
 *
 */
public enum CiiOldbDataLocation {
	/** Data sent by value. */
	VALUE((byte)0), 
	/** Reference for distributed filesystem. */
	HDFS((byte)1), 
	/** Data kept in memory of an external redis server. */
	MEMORY_ONLY_REDIS((byte)2);
	
	/**
	 * A fixed code for each constant, so reordering the constants does not change it.
	 */
	private final byte ordinal;
	
	private CiiOldbDataLocation(byte ordinal) {
		this.ordinal = ordinal;
	}
	
	/** Get ordinal assosiated with instance. */
	public byte getOrdinal() {
		return ordinal;
	}
	
	/** Get location according to ordinal. */
	public static CiiOldbDataLocation getLocation(byte ordinal) {
		// Linear search; an unknown code throws IllegalArgumentException rather than returning
		// null.
		for(CiiOldbDataLocation location : values()) {
			if(location.getOrdinal() == ordinal) {
				return location;
			}
		}
		
		throw new IllegalArgumentException("No quality with ordinal" + ordinal);
	} 
	
}
