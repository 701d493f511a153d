/*
 * Stand-in for the CII configuration library's exception for a failed delete (outside code that cannot be had here).
 */
package elt.config.exceptions;

import elt.error.CiiException;

public class CiiConfigDeleteException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiConfigDeleteException(String message, Throwable cause) {
        super(message, cause);
    }
}
