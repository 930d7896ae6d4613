/*
 * Turns bytes written to a stream into log lines at one fixed level, buffering until a newline
 * byte and then logging the buffered text.
 */
package ru.velrira.mcore.api.logger;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;

public class LoggingOutputStream extends OutputStream
{

    private final ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
    private final CoreLogger logger;
    private final Level level;

    public LoggingOutputStream(CoreLogger logger, Level level)
    {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public void write(int b)
    {
        if (b == '\n')
        {
            // Decoded with the platform default charset; the newline is dropped, and bytes after
            // the last newline wait for the next one.
            String line = baos.toString();
            baos.reset();

            logger.log(level, line);
        } else
        {
            baos.write(b);
        }
    }
}
