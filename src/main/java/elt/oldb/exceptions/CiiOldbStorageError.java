package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * A data server or an external storage failed to store or give a value.
 */
public class CiiOldbStorageError extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbStorageError(String message) {
        super(message);
    }

    public CiiOldbStorageError(String message, Throwable cause) {
        super(message, cause);
    }
}
