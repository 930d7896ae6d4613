/*
 * Sets up a java.util.logging logger that prints to a JLine terminal. log only hands a record to
 * the LogDispatcher thread, which calls doLog to run the ordinary Logger path to the console
 * handler. The standard streams feed the same logger, and a shutdown hook gives the dispatcher a
 * short window to finish before exit.
 */
package ru.velrira.mcore.api.logger;

import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jline.terminal.Terminal;

/**
 * The core's logger. Records are queued to a LogDispatcher thread and published from there to the
 * terminal, with colour codes stripped. System.out and System.err are routed through it.
 */
public class CoreLogger extends Logger {

    private final LogDispatcher dispatcher = new LogDispatcher(this);

    public CoreLogger(Terminal terminal) {
        // setUseParentHandlers(false) keeps records away from the root logger's default console
        // handler, which would print each one a second time.
        super("Core", null);
        setUseParentHandlers(false);

        Handler console = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Writing and flushing per record keeps the output in step with the prompt.
                terminal.writer().print(getFormatter().format(record));
                terminal.flush();
            }

            @Override
            public void flush() {
                terminal.flush();
            }

            @Override
            public void close() {
            }
        };
        console.setFormatter(new LogFormatter(true));
        addHandler(console);

        // The streams are replaced only after the handler exists. From here on, System.out text
        // becomes INFO records and System.err text becomes SEVERE records, flushed on each
        // println.
        System.setOut(new PrintStream(new LoggingOutputStream(this, Level.INFO), true));
        System.setErr(new PrintStream(new LoggingOutputStream(this, Level.SEVERE), true));

        dispatcher.start();
        // Lets the records queued before System.exit reach the terminal.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // The interrupt tells the dispatcher to stop, and join waits at most half a second, so
            // exiting is not held up for long.
            dispatcher.interrupt();
            try {
                dispatcher.join(500);
            } catch (InterruptedException e) {
                // exiting anyway
            }
        }));
    }

    @Override
    public void log(LogRecord record) {
        // Every record, including those from info, warn, error and the inherited Logger
        // convenience methods, lands here and is queued instead of being published on the caller's
        // thread.
        dispatcher.queue(record);
    }

    void doLog(LogRecord record) {
        // Called by the dispatcher thread. super.log applies the level check and then passes the
        // record to the handlers.
        super.log(record);
    }

    public void info(String message, Object... params) {
        log(Level.INFO, message, params);
    }

    /**
     * warn maps to WARNING and error to SEVERE, the java.util.logging level names.
     */
    public void warn(String message, Object... params) {
        log(Level.WARNING, message, params);
    }

    public void error(String message, Object... params) {
        log(Level.SEVERE, message, params);
    }
}
