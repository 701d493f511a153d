package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * A formula or quality expression that cannot be evaluated.
 */
public class CiiOldbExpressionException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbExpressionException(String message) {
        super(message);
    }
}
