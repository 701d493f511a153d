package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * The OLDB client cannot start: its configuration is missing or unusable, or a server cannot be reached.
 */
public class CiiOldbInitializationError extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbInitializationError(String message) {
        super(message);
    }

    public CiiOldbInitializationError(String message, Throwable cause) {
        super(message, cause);
    }
}
