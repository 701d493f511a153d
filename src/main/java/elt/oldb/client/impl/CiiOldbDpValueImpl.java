/*
 * Holds one data point value together with its quality, timestamp, trace and owning URI. A strict
 * read rejects any quality other than OK by throwing CiiOldbDpQualityException, which carries the
 * URI, quality and value. Protected setters and copies let package code build or adjust values,
 * and getValueForced bypasses the quality check.
 */
package elt.oldb.client.impl;

import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.CiiOldbDpValue;
import elt.oldb.exceptions.CiiOldbDpQualityException;

import java.net.URI;
import java.time.Instant;

/**
 * Copying this value prevents others from changing it across different
 * use sites
 * @param <T>
 */
public class CiiOldbDpValueImpl<T> implements CiiOldbDpValue<T> {

    private final URI uri;
    private T value;
    private CiiOldbDpQuality quality;
    private Instant timestamp;
    private byte[] trace;

    public CiiOldbDpValueImpl(T value, CiiOldbDpQuality quality,Instant timestamp, URI uri, byte[] trace) {
    	this.uri = uri;
        this.value = value;
        this.quality = quality;
        this.timestamp = timestamp;
        this.trace = trace;
    }

    /*
     * No code should use constructor as long as possible
     */
    protected CiiOldbDpValueImpl(final CiiOldbDpValueImpl<T> other) {
    	// The copy shares the value, timestamp and trace references with other; the trace array is
    	// not cloned.
    	this.uri = other.uri;
        this.value = other.value;
        this.quality = other.quality;
        this.timestamp = other.timestamp;
        this.trace = other.trace;
    }

    @Override
    public T getValue() throws CiiOldbDpQualityException {
        // Reads are strict by default, so SUSPECT or BAD quality throws.
        return this.getValue(true);
    }

    @Override
    public T getValue(boolean strict) throws CiiOldbDpQualityException {
        if (strict && this.quality != CiiOldbDpQuality.OK) {
            throw new CiiOldbDpQualityException(this.uri, this.quality, this.value);
        }
        else {
            return this.value;
        }
    }

    @Override
    public CiiOldbDpQuality getQuality() {
        return this.quality;
    }

    @Override
    public Instant getTimestamp() {
        return this.timestamp;
    }

    @Override
    public byte[] getTrace() {
        return this.trace;
    }

    protected void setValue(T value) {
        this.value = value;
    }

    protected void setQuality(CiiOldbDpQuality quality) {
        this.quality = quality;
    }

    protected void setTimestamp(Instant timestamp) {
        this.timestamp = timestamp;
    }

    protected void setTrace(byte[] trace) {
        this.trace = trace;
    }

	protected CiiOldbDpValueImpl<T> copyValue() {
        // The new timestamp is rebuilt from epoch milliseconds, so anything finer than a
        // millisecond is dropped; the value and trace references are shared.
        return new CiiOldbDpValueImpl<T>(this.value, this.quality, Instant.ofEpochMilli(this.timestamp.toEpochMilli()), this.uri, this.trace);
    }

    /*
     * Returns the value regardless of its quality
     */
    protected T getValueForced() {
    	return this.value;
    }
}
