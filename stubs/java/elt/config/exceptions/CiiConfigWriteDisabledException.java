/*
 * Stand-in for the CII configuration library's exception for a write while writing is disabled (outside code that cannot be had here).
 */
package elt.config.exceptions;

import elt.error.CiiException;

public class CiiConfigWriteDisabledException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiConfigWriteDisabledException(String message) {
        super(message);
    }
}
