package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * The configuration store failed to save or delete what the OLDB keeps there.
 */
public class CiiOldbConfigError extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbConfigError(String message, Throwable cause) {
        super(message, cause);
    }
}
