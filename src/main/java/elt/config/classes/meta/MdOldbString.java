package elt.config.classes.meta;

import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.error.CiiInvalidTypeException;

import java.util.List;

/**
 * OLDB metadata holding a string, optionally limited to a list of allowed values.
 */
public class MdOldbString extends MdOldb<String> {

    private List<String> allowedValues;

    public MdOldbString() {
        super();
    }

    /**
     * A null list allows any string. The value must be allowed, or CiiConfigDataLimitsException is
     * thrown.
     */
    public MdOldbString(String metaDataInstanceName, String metaDataClassName,
                        String value, String formula, String qualityExpression, Long maxAge, List<String> allowedValues) throws CiiInvalidTypeException, CiiConfigDataLimitsException {
        super(metaDataInstanceName, metaDataClassName, value, formula, qualityExpression, maxAge);
        this.allowedValues = allowedValues;
        this.setValue(value);
    }

    public List<String> getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(List<String> allowedValues) {
        this.allowedValues = allowedValues;
    }

    @Override
    public void setValue(String value) throws CiiConfigDataLimitsException {
        if (allowedValues != null && !allowedValues.contains(value)) {
            throw new CiiConfigDataLimitsException("Value " + value + " is not one of the allowed values " + allowedValues);
        }
        super.setValue(value);
    }
}
