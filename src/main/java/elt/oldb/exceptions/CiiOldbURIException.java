package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * A URI that is not an OLDB data point URI.
 */
public class CiiOldbURIException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbURIException(String message) {
        super(message);
    }

    public CiiOldbURIException(String message, Throwable cause) {
        super(message, cause);
    }
}
