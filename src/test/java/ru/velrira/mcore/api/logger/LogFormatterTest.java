/*
 * LogFormatter(true) must print the level, the message and the exception text verbatim, quote and
 * braces included.
 */
package ru.velrira.mcore.api.logger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class LogFormatterTest {

    @Test
    void stackTraceIsWrittenAsItIs() {
        LogRecord record = new LogRecord(Level.SEVERE, "Reload failed");
        record.setThrown(new IllegalStateException("Can't read 'config.yml' {x}"));
        // The newline straight after the message puts the stack trace on its own line.
        assertTrue(new LogFormatter(true).format(record).contains("[SEVERE] Reload failed\njava.lang.IllegalStateException: Can't read 'config.yml' {x}"));
    }
}
