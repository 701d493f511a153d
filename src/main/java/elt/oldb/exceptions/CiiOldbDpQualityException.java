package elt.oldb.exceptions;

import elt.error.CiiException;
import elt.oldb.client.CiiOldbDpQuality;

import java.net.URI;

/**
 * A value was asked for strictly, but its quality is not OK.
 */
public class CiiOldbDpQualityException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbDpQualityException(URI uri, CiiOldbDpQuality quality, Object value) {
        super(String.format("Value %s of %s has quality %s", value, uri, quality));
    }
}
