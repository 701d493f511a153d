package elt.config.classes.meta;

import elt.common.AttributeType;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.error.CiiInvalidTypeException;

import java.math.BigInteger;

/**
 * OLDB metadata holding a single number, optionally limited to a range. The class of the value
 * fixes ciiType and genType; an unsigned genType is set afterwards.
 */
public class MdOldbNumber<T> extends MdOldb<T> {

    private T min;

    private T max;

    public MdOldbNumber() {
        super();
    }

    /**
     * A null min or max leaves that side open. The value must lie within them, or
     * CiiConfigDataLimitsException is thrown.
     */
    public MdOldbNumber(String metaDataInstanceName, String metaDataClassName,
                        T value, String formula, String qualityExpression, Long maxAge, T min, T max, String units) throws CiiInvalidTypeException, CiiConfigDataLimitsException {
        super(metaDataInstanceName, metaDataClassName, value, formula, qualityExpression, maxAge);
        this.min = min;
        this.max = max;
        this.units = units;
        this.setValue(value);
    }

    public T getMin() {
        return min;
    }

    public void setMin(T min) {
        this.min = min;
    }

    public T getMax() {
        return max;
    }

    public void setMax(T max) {
        this.max = max;
    }

    /**
     * Example: with min 0 and max 20, 20.0 passes and 20.5 is rejected.
     */
    @Override
    public void setValue(T value) throws CiiConfigDataLimitsException {
        if (value != null && ((min != null && compare(value, min) < 0) || (max != null && compare(value, max) > 0))) {
            throw new CiiConfigDataLimitsException("Value " + value + " is outside the range [" + min + ", " + max + "]");
        }
        super.setValue(value);
    }

    /**
     * Like MdOldbArray, only the default value is converted, to the Java type the serialization
     * uses for the new type: Byte for INT8, Short for UINT8 and INT16, Integer for UINT16 and INT32,
     * Long for UINT32 and INT64, BigInteger for UINT64, Float for SINGLE and Double for DOUBLE.
     */
    @Override
    public void setGenType(AttributeType genType) {
        super.setGenType(genType);
        this.defaultValue = this.castToRightType(this.defaultValue);
    }

    private static int compare(Object value, Object limit) {
        return Double.compare(((Number) value).doubleValue(), ((Number) limit).doubleValue());
    }

    @SuppressWarnings("unchecked")
    private T castToRightType(T value) {
        if (!(value instanceof Number) || this.getGenType() == null) {
            return value;
        }
        Number number = (Number) value;
        switch (this.getGenType()) {
            case INT8:
                return (T) Byte.valueOf(number.byteValue());
            case UINT8:
            case INT16:
                return (T) Short.valueOf(number.shortValue());
            case UINT16:
            case INT32:
                return (T) Integer.valueOf(number.intValue());
            case UINT32:
            case INT64:
                return (T) Long.valueOf(number.longValue());
            case UINT64:
                return (T) (number instanceof BigInteger ? number : BigInteger.valueOf(number.longValue()));
            case SINGLE:
                return (T) Float.valueOf(number.floatValue());
            case DOUBLE:
                return (T) Double.valueOf(number.doubleValue());
            default:
                return value;
        }
    }
}
