package ru.velrira.mcore.api.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import ru.velrira.mcore.api.chat.ChatColor;

public class LogFormatter extends Formatter
{
    private boolean strip;
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

    public LogFormatter(boolean strip)
    {
        this.strip = strip;
    }

    @Override
    public String format(LogRecord record)
    {
        StringWriter writer = new StringWriter();

        if (record.getThrown() != null)
        {
            record.getThrown().printStackTrace(new PrintWriter(writer));
        }

        // Pattern: {0} is the time as HH:mm:ss, {1} the level, {2} the message, e.g. "12:30:05
        // [INFO] Server started". {3} is the stack trace, if there is one, on the next lines.
        // With strip set, only the message passes through ChatColor.stripColor.
        return MessageFormat.format(
                "{0} [{1}] {2}\n{3}",
                format.format(record.getMillis()),
                record.getLevel(),
                strip ? ChatColor.stripColor(formatMessage(record)) : formatMessage(record),
                writer
        );
    }
}
