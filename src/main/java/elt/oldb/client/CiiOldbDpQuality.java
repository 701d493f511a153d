/*
 * Ranks data point quality, giving each level a byte code; worst() keeps the later-declared
 * constant, so BAD outranks SUSPECT and SUSPECT outranks OK.
 */
package elt.oldb.client;

/**
 * Quality at single point in time
 */
public enum CiiOldbDpQuality {
    
    OK((byte)0),
    SUSPECT((byte)1),
    BAD((byte)2);
    
    private final byte ordinal;
    
    private CiiOldbDpQuality(byte ordinal) {
    	this.ordinal = ordinal;
    }
    
    public byte getOrdinal() {
    	return this.ordinal;
    }
    
    /**
     * Scans the constants for a matching code; an unknown byte such as 3 throws
     * IllegalArgumentException.
     */
    public static CiiOldbDpQuality getQuality(byte index) {
    	for(CiiOldbDpQuality q : CiiOldbDpQuality.values()) {
    		if(q.getOrdinal() == index) {
    			return q;
    		}
    	}
    	throw new IllegalArgumentException("No quality with ordinal" + index);
    }

    /**
     * Uses declaration order through compareTo. For example, OK.worst(SUSPECT) returns SUSPECT,
     * and a null argument returns this.
     */
    public CiiOldbDpQuality worst(CiiOldbDpQuality other) {
        if(other == null) return this;
        else if(this.compareTo(other) < 0) return other;
        else return this;
    }
}
