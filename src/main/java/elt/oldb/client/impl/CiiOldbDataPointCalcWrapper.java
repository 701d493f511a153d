/*
 * Holds one data point and forwards two write paths to it. calcWrite stores a value pack produced
 * after quality calculation, and forceWrite writes a value, timestamp and quality with the final
 * flag fixed to false. getPoint exposes the wrapped point.
 */
package elt.oldb.client.impl;

import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.exceptions.CiiOldbDpConstraintsException;
import elt.oldb.exceptions.CiiOldbStorageError;

import java.time.Instant;

/**
 * Provides access to two critical for write after quality calc operations.
 */
public class CiiOldbDataPointCalcWrapper<T> {
    private final CiiOldbDataPointImp<T> point;
    
    public CiiOldbDataPointCalcWrapper(CiiOldbDataPointImp<T> point) {
        this.point = point;
    }

    public void calcWrite(CiiOldbRedisValuePack redisPack) throws CiiOldbStorageError {
        point.writeAfterQualityCalc(redisPack);
    }

    public void forceWrite(T value, Instant timestamp, CiiOldbDpQuality quality) throws CiiOldbStorageError, CiiOldbDpConstraintsException {
        point.forceWrite(value, timestamp, quality, false);
    }

    public CiiOldbDataPointImp<T> getPoint() {
        return point;
    }
}
