/*
 * Moves log output off the calling threads. `queue` accepts records from any thread, and this
 * thread takes them one at a time and passes each to `CoreLogger.doLog`. After an interrupt it
 * writes out whatever is still queued.
 */
package ru.velrira.mcore.api.logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.LogRecord;

public class LogDispatcher extends Thread
{
    private final CoreLogger logger;
    private final BlockingQueue<LogRecord> queue = new LinkedBlockingQueue<LogRecord>();

    public LogDispatcher(CoreLogger logger)
    {
        super("CoreLogger Thread");
        this.logger = logger;
    }

    @Override
    public void run()
    {
        while (!isInterrupted())
        {
            try
            {
                logger.doLog(queue.take());
            }
            catch (InterruptedException ex)
            {
                // `take` clears the interrupt flag when it throws, so it is set again here for the
                // loop condition to see it and stop.
                interrupt();
            }
        }
        for (LogRecord record : queue)
        {
            logger.doLog(record);
        }
    }

    public void queue(LogRecord record)
    {
        if (!isInterrupted())
        {
            queue.add(record);
        }
    }
}
