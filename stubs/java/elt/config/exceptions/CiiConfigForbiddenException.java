/*
 * Stand-in for the CII configuration library's exception for a target outside the store (outside code that cannot be had here).
 */
package elt.config.exceptions;

import elt.error.CiiException;

public class CiiConfigForbiddenException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiConfigForbiddenException(String message) {
        super(message);
    }
}
