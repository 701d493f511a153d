package elt.oldb.client;

import elt.oldb.exceptions.CiiOldbDpQualityException;

import java.time.Instant;

/**
 * Snapshot of point at a single point in time
 * @param <T>
 */
public interface CiiOldbDpValue<T> {

    /**
     * CiiOldbDpValueImpl delegates this to getValue(true), which throws when quality is not OK.
     */
    T getValue() throws CiiOldbDpQualityException;

    /**
     * Tolerance to quality
     * @param strict whether a quality other than OK raises an exception
     */
    T getValue(boolean strict) throws CiiOldbDpQualityException;

    CiiOldbDpQuality getQuality();

    Instant getTimestamp();

    byte[] getTrace();

}
