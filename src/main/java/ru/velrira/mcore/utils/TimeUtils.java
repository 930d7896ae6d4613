/*
 * Formats a millisecond span as text with Russian unit abbreviations, counting whole seconds.
 */
package ru.velrira.mcore.utils;

import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Days, hours, minutes and seconds with zero units left out, e.g. 3723000 gives
     * "1 ч. 2 мин. 3 сек.".
     */
    public static String toStringTimeLeft(long millis) {
        // Partial seconds are dropped, so 999 ms, 0 and negative spans all give an empty string.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        StringBuilder result = new StringBuilder();
        // Days are not wrapped, so 400 days stay 400.
        append(result, seconds / 86400, "дн.");
        append(result, seconds / 3600 % 24, "ч.");
        append(result, seconds / 60 % 60, "мин.");
        append(result, seconds % 60, "сек.");
        // trim removes the trailing space that each append leaves.
        return result.toString().trim();
    }

    private static void append(StringBuilder result, long value, String unit) {
        if (value > 0) {
            result.append(value).append(' ').append(unit).append(' ');
        }
    }
}
