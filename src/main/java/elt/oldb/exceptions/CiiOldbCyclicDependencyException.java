package elt.oldb.exceptions;

import elt.error.CiiException;

/**
 * Data points whose formulas depend on each other in a cycle.
 */
public class CiiOldbCyclicDependencyException extends CiiException {
    private static final long serialVersionUID = 1L;

    public CiiOldbCyclicDependencyException(String message) {
        super(message);
    }
}
