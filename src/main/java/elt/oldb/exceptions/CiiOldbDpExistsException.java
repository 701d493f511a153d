package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * A data point with this URI exists already.
 */
public class CiiOldbDpExistsException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbDpExistsException(String message) {
        super(message);
    }
}
