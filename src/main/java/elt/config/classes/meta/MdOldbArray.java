/*
 * Holds Oldb metadata whose value is a list of T, where T is one of Float, Double, String, Short,
 * Integer or Long. The constructors map T to a VECTOR_* attribute type for both ciiType and
 * genType, then pass the value through setValue and turn a CiiConfigDataLimitsException into a
 * CiiOldbDpConstraintsException. Changing genType later converts defaultValue to the matching
 * element type, so the default keeps in step with the declared type.
 */
package elt.config.classes.meta;

import elt.common.AttributeType;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.error.CiiInvalidTypeException;
import elt.oldb.exceptions.CiiOldbDpConstraintsException;

import java.util.List;
import java.util.stream.Collectors;

public class MdOldbArray<T> extends MdOldb<List<T>> {


    public MdOldbArray() {
        super();
    }

    /**
     * Sets checked before setValue runs, because a subclass override of setValue, such as the one
     * in MdOldbMatrix, reads it during this call.
     */
    protected MdOldbArray(String metaDataInstanceName, String metaDataClassName,
                          List<T> value, String formula, String qualityExpression, Long maxAge, Class<T> type, boolean checked) throws CiiInvalidTypeException, CiiOldbDpConstraintsException {
        super(metaDataInstanceName,metaDataClassName, value, formula, qualityExpression, maxAge);
        this.checked = checked;
        // Runs before setValue, so ciiType and genType are already set when the value is stored.
        this.setCiiBasicType(type);
        try {
            setValue(value);
        } catch (CiiConfigDataLimitsException e) {
            throw new CiiOldbDpConstraintsException("Number limit",e.getCiiMessage());
        }
    }

    /**
     * Follows the same steps as the protected constructor but leaves checked as MdBase has it.
     */
    public MdOldbArray(String metaDataInstanceName, String metaDataClassName,
                       List<T> value, String formula, String qualityExpression, Long maxAge, Class<T> type) throws CiiInvalidTypeException, CiiOldbDpConstraintsException {
        super(metaDataInstanceName,metaDataClassName, value, formula, qualityExpression, maxAge);
        this.setCiiBasicType(type);
        try {
            setValue(value);
        } catch (CiiConfigDataLimitsException e) {
            throw new CiiOldbDpConstraintsException("Numbe limit",e.getCiiMessage());
        }
    }

    @Override
    public void setGenType(AttributeType genType) {
        super.setGenType(genType);
        // castToRightType is private, so this call always uses the vector conversion, even when
        // reached from MdOldbMatrix.setGenType; for a MATRIX2D genType no case matches and the
        // list passes through unchanged.
        this.defaultValue = this.castToRightType(this.defaultValue);
    }

    @Override
    public void setValue(List<T> value) throws CiiConfigDataLimitsException {
        super.setValue(value);
    }

    private void setCiiBasicType(Class<T> type) throws CiiInvalidTypeException {
        if(type == Float.class){
            this.ciiType = AttributeType.VECTOR_SINGLE;
            this.genType = AttributeType.VECTOR_SINGLE;
        } else if(type == Double.class) {
            this.ciiType = AttributeType.VECTOR_DOUBLE;
            this.genType = AttributeType.VECTOR_DOUBLE;
        } else if (type == String.class) {
            this.ciiType = AttributeType.VECTOR_STRING;
            this.genType = AttributeType.VECTOR_STRING;
        } else if (type == Short.class) {
            this.ciiType = AttributeType.VECTOR_INT16;
            this.genType = AttributeType.VECTOR_INT16;
        } else if (type == Integer.class) {
            this.ciiType = AttributeType.VECTOR_INT32;
            this.genType = AttributeType.VECTOR_INT32;
        } else if (type == Long.class) {
            this.ciiType = AttributeType.VECTOR_INT64;
            this.genType = AttributeType.VECTOR_INT64;
        } else {
            // Any other class, for example Boolean, is rejected here; a null type also lands here
            // and fails with a NullPointerException on getCanonicalName.
            throw new CiiInvalidTypeException(String.format("Type %s not supported",type.getCanonicalName()));
        }
    }
    /**
     * Converts only when the first element is not already the boxed type that genType asks for,
     * and then every element goes through Number. For example, [1, 2] as Integers under
     * VECTOR_DOUBLE becomes [1.0, 2.0], and 70000 under VECTOR_INT16 becomes 4464, because
     * shortValue keeps only the low 16 bits. Null lists, empty lists, VECTOR_STRING and any other
     * genType return the list unchanged, and a non-number element under a numeric type throws
     * ClassCastException.
     */
    private List<T> castToRightType(List<T> value) {
        List<T> returnValue = value;
        if(value != null && !value.isEmpty())
        {
            switch(this.getGenType()) {
                case VECTOR_DOUBLE:
                    if (!(value.get(0) instanceof Double)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).doubleValue()).collect(Collectors.toList());
                    }
                    break;

                case VECTOR_SINGLE:
                    if (!(value.get(0) instanceof Float)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).floatValue()).collect(Collectors.toList());
                    }
                    break;

                case VECTOR_INT16:
                    if (!(value.get(0) instanceof Short)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).shortValue()).collect(Collectors.toList());
                    }
                    break;

                case VECTOR_INT32:
                    if (!(value.get(0) instanceof Integer)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).intValue()).collect(Collectors.toList());
                    }
                    break;


                case VECTOR_INT64:
                    if (!(value.get(0) instanceof Long)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).longValue()).collect(Collectors.toList());
                    }
                    break;

            }
        }
        return returnValue;
    }
}
