package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * A value outside the limits of its data point's metadata.
 */
public class CiiOldbDpConstraintsException extends CiiException {
    private static final long serialVersionUID = 1L;

    /**
     * @param constraint the limit that is broken, for example "Number limit"
     * @param detail what breaks it
     */
    public CiiOldbDpConstraintsException(String constraint, String detail) {
        super(constraint + ": " + detail);
    }
}
