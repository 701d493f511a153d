/*
 * Holds Oldb metadata for a matrix kept as one flat list of T together with a width. The value
 * constructor builds the list part through MdOldbArray with checked set to true, checks the width,
 * and then replaces the VECTOR_* types with MATRIX2D_* ones. setValue requires the list size to be
 * a multiple of width, and setGenType converts defaultValue to the element type, parsing strings
 * as well.
 */
package elt.config.classes.meta;

import elt.common.AttributeType;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.error.CiiInvalidTypeException;
import elt.oldb.exceptions.CiiOldbDpConstraintsException;

import java.util.List;
import java.util.stream.Collectors;

public class MdOldbMatrix<T> extends MdOldbArray<T> {

    /**
     * Holds the matrix width used to split the flat list; it is 2 after the empty constructor and
     * 0 while the MdOldbArray constructor is still running.
     */
    protected int width;

    public MdOldbMatrix() {
        super();
        this.width = 2;
    }

    public MdOldbMatrix(String metaDataInstanceName, String metaDataClassName,
                        List<T> value, String formula, String qualityExpression, Long maxAge, Class<T> type, int width) throws CiiInvalidTypeException, CiiOldbDpConstraintsException, CiiConfigDataLimitsException {
        // This call already runs the overridden setValue, but width is still 0 at that point, so
        // the size check is skipped and is not repeated after width is set below.
        super(metaDataInstanceName,metaDataClassName, value, formula, qualityExpression, maxAge, type, true);
        // A width of 0 or less is rejected only after the super constructor has already stored the
        // value.
        if(width <= 0)
            throw new CiiConfigDataLimitsException("Provided matrix width is "+width+". Matrix width must be greater than 0.");
        this.width = width;
        // Replaces the VECTOR_* types set by MdOldbArray with MATRIX2D_* ones; a String type
        // passes MdOldbArray but is rejected here.
        this.setCiiBasicType(type);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Does not recheck the current value, and a width of 0 or less turns the size check off.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setValue(List<T> value) throws CiiConfigDataLimitsException {
        // With width 3, a list of 6 passes as two rows and a list of 7 throws; a null list, with
        // checked set and width above 0, fails with a NullPointerException on size.
        if(this.checked && this.width > 0 && (value.size() % this.width != 0)) {
            throw new CiiConfigDataLimitsException("The matrix with width "+this.width+" cannot be constructed from array of size "+value.size());
        }
        super.setValue(value);
    }

    @Override
    public void setGenType(AttributeType genType) {
        super.setGenType(genType);
        // Runs after MdOldbArray.setGenType, whose private conversion leaves MATRIX2D lists
        // unchanged, so the conversion below is the one that takes effect.
        this.defaultValue = this.castToRightType(this.defaultValue);
    }
    private void setCiiBasicType(Class<T> type) throws CiiInvalidTypeException {
        if(type == Float.class){
            this.ciiType = AttributeType.MATRIX2D_SINGLE;
            this.genType = AttributeType.MATRIX2D_SINGLE;
        } else if(type == Double.class) {
            this.ciiType = AttributeType.MATRIX2D_DOUBLE;
            this.genType = AttributeType.MATRIX2D_DOUBLE;
        } else if (type == Short.class) {
            this.ciiType = AttributeType.MATRIX2D_INT16;
            this.genType = AttributeType.MATRIX2D_INT16;
        } else if (type == Integer.class) {
            this.ciiType = AttributeType.MATRIX2D_INT32;
            this.genType = AttributeType.MATRIX2D_INT32;
        } else if (type == Long.class) {
            this.ciiType = AttributeType.MATRIX2D_INT64;
            this.genType = AttributeType.MATRIX2D_INT64;
        } else {
            throw new CiiInvalidTypeException(String.format("Type %s not supported",type.getCanonicalName()));
        }
    }
    /**
     * Works like the vector version, except that when the first element is a String every element
     * is parsed. For example, ["1.5", "2"] under MATRIX2D_DOUBLE becomes [1.5, 2.0], while "2.5"
     * under MATRIX2D_INT32 throws NumberFormatException. Other first elements go through Number
     * with the same narrowing, and any genType that is not a matrix returns the list unchanged.
     */
    private List<T> castToRightType(List<T> value) {
        List<T> returnValue = value;
        if(value != null && !value.isEmpty())
        {
            switch(this.getGenType()) {
                case MATRIX2D_DOUBLE:
                    if (value.get(0) instanceof String) {
                        returnValue = (List<T>) value.stream().map(i -> (String) i).map(i -> Double.parseDouble(i)).collect(Collectors.toList());
                    } else if (!(value.get(0) instanceof Double)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).doubleValue()).collect(Collectors.toList());
                    }
                    break;

                case MATRIX2D_SINGLE:
                    if (value.get(0) instanceof String) {
                        returnValue = (List<T>) value.stream().map(i -> (String) i).map(i -> Float.parseFloat(i)).collect(Collectors.toList());
                    }
                    else if (!(value.get(0) instanceof Float)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).floatValue()).collect(Collectors.toList());
                    }
                    break;

                case MATRIX2D_INT16:
                    if (value.get(0) instanceof String) {
                        returnValue = (List<T>) value.stream().map(i -> (String) i).map(i -> Short.parseShort(i)).collect(Collectors.toList());
                    }
                    else if (!(value.get(0) instanceof Short)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).shortValue()).collect(Collectors.toList());
                    }
                    break;

                case MATRIX2D_INT32:
                    if (value.get(0) instanceof String) {
                        returnValue = (List<T>) value.stream().map(i -> (String) i).map(i -> Integer.parseInt(i)).collect(Collectors.toList());
                    }
                    else if (!(value.get(0) instanceof Integer)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).intValue()).collect(Collectors.toList());
                    }
                    break;


                case MATRIX2D_INT64:
                    if (value.get(0) instanceof String) {
                        returnValue = (List<T>) value.stream().map(i -> (String) i).map(i -> Long.parseLong(i)).collect(Collectors.toList());
                    }
                    else if (!(value.get(0) instanceof Long)) {
                        returnValue = (List<T>) value.stream().map(i -> ((Number) i).longValue()).collect(Collectors.toList());
                    }
                    break;

            }
        }
        return returnValue;
    }
}
