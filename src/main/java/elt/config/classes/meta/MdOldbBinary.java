/*
 * Holds Oldb metadata whose value is a ByteBuffer; it adds no rules and, unlike the array and
 * boolean types, never calls setValue itself.
 */
package elt.config.classes.meta;

import elt.error.CiiInvalidTypeException;

import java.nio.ByteBuffer;

public class MdOldbBinary extends MdOldb<ByteBuffer>{


    public MdOldbBinary() {
        super();
    }

    public MdOldbBinary(String metaDataInstanceName, String metaDataClassName,
                        ByteBuffer value, String formula, String qualityExpression, Long maxAge) throws CiiInvalidTypeException {
        super(metaDataInstanceName,metaDataClassName, value, formula, qualityExpression, maxAge);
    }

}
