/*
 * Stand-in for the CII error library's exception for a type that is not supported (outside code that cannot be had here).
 */
package elt.error;

public class CiiInvalidTypeException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiInvalidTypeException(String message) {
        super(message);
    }
}
