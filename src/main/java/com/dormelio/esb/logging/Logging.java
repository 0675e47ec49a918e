package com.dormelio.esb.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  Title               : Logging
 *  Description			: writes messages to a log4j category at a level named by the caller
 */
public class Logging {
    private Logger logger;

    /**
     * Must run before writeLogging, since logger stays null until then.
     */
    public void initiateLogging(String category) {
        logger = Logger.getLogger(category);
    }

    /**
     * @param level String debug, info, warn, error or fatal, in any case
     * @param message String
     * @return boolean false, and nothing written, when log4j does not name the level
     */
    public boolean writeLogging(String level, String message) {
        // A null default makes a name log4j does not know, such as "loud", give null rather than
        // DEBUG.
        Level logLevel = Level.toLevel(level, null);
        if (logLevel == null) {
            return false;
        }
        logger.log(logLevel, message);
        return true;
    }
}
