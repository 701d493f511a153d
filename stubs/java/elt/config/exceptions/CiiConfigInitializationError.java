/*
 * Stand-in for the CII configuration library's error for a configuration client that cannot start (outside code that cannot be had here).
 */
package elt.config.exceptions;

import elt.error.CiiException;

public class CiiConfigInitializationError extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiConfigInitializationError(String message, Throwable cause) {
        super(message, cause);
    }
}
