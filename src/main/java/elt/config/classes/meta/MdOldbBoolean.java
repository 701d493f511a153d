/*
 * Holds Oldb metadata with a Boolean value and stores that value again through setValue once
 * MdOldb is built. The constructor lists qualityExpression before formula, but passes them on by
 * name.
 */
package elt.config.classes.meta;

import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.error.CiiInvalidTypeException;

public class MdOldbBoolean extends MdOldb<Boolean>{


    public MdOldbBoolean() {
        super();
    }

    public MdOldbBoolean(String metaDataInstanceName, String metaDataClassName,
                         Boolean value, String qualityExpression, String formula, Long maxAge) throws CiiInvalidTypeException, CiiConfigDataLimitsException {
        super(metaDataInstanceName,metaDataClassName, value, formula, qualityExpression, maxAge);
        this.setValue(value);
    }
}
