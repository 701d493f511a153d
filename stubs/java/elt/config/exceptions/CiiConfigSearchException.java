/*
 * Stand-in for the CII configuration library's exception for a failed look-up in the store (outside code that cannot be had here).
 */
package elt.config.exceptions;

import elt.error.CiiException;

public class CiiConfigSearchException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiConfigSearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
