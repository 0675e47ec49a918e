/*
 * Checks that LogMessage.writeMessageToLog writes the message to the named log4j category at the
 * named level. For a name that is not a log4j level it must return false and write nothing.
 */
package com.dormelio.esb.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.NullAppender;
import org.junit.Test;

public class LogMessageTest {

    @Test
    public void writesAtNamedLevelAndRefusesUnknownLevel() {
        final StringBuffer seen = new StringBuffer();
        // The overridden doAppend records each event the category hands it as "LEVEL:message;".
        Logger.getLogger("LogMessageTestCategory").addAppender(new NullAppender() {
            public void doAppend(LoggingEvent event) {
                seen.append(event.getLevel() + ":" + event.getMessage() + ";");
            }
        });
        assertTrue(LogMessage.writeMessageToLog("LogMessageTestCategory", "hello", "info"));
        // "loud" is not a level, so the buffer must still hold only the first message.
        assertFalse(LogMessage.writeMessageToLog("LogMessageTestCategory", "lost", "loud"));
        assertEquals("INFO:hello;", seen.toString());
    }
}
