/*
 * Stand-in for the CII error library's exception for a URI that cannot be used (outside code that cannot be had here).
 */
package elt.error;

public class CiiInvalidURIException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiInvalidURIException(String message) {
        super(message);
    }

    public CiiInvalidURIException(String message, Throwable cause) {
        super(message, cause);
    }
}
