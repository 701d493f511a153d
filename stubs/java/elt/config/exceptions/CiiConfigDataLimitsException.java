/*
 * Stand-in for the CII configuration library's exception for a value outside its metadata's limits (outside code that cannot be had here).
 */
package elt.config.exceptions;

import elt.error.CiiException;

public class CiiConfigDataLimitsException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiConfigDataLimitsException(String message) {
        super(message);
    }
}
