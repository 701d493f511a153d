package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * The data point has been deleted.
 */
public class CiiOldbDeletedException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbDeletedException(String message) {
        super(message);
    }
}
