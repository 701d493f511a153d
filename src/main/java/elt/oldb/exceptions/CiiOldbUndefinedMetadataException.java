package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * The metadata instance or class named for a data point is not defined.
 */
public class CiiOldbUndefinedMetadataException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbUndefinedMetadataException(String message) {
        super(message);
    }
}
