package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * No data point with this URI exists.
 */
public class CiiOldbDpUndefinedException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbDpUndefinedException(String message) {
        super(message);
    }
}
