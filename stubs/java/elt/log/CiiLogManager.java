/*
 * Stand-in for the CII logging library (outside code that cannot be had here): hands on to log4j2.
 */
package elt.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CiiLogManager {
    private CiiLogManager() {
    }

    public static Logger getLogger(String name) {
        return LogManager.getLogger(name);
    }
}
