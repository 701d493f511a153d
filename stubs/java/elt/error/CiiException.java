/*
 * Stand-in for the CII error library's base exception (outside code that cannot be had here).
 * Written from its callers: a checked exception whose message getCiiMessage() returns.
 */
package elt.error;

public class CiiException extends Exception {
    private static final long serialVersionUID = 1L;

    public CiiException(String message) {
        super(message);
    }

    public CiiException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getCiiMessage() {
        return getMessage();
    }
}
