/*
 * toStringTimeLeft leaves out zero units and drops spare milliseconds: 3723000 ms gives 1 h 2 min
 * 3 s, and 2 days plus 5999 ms gives 2 days 5 s.
 */
package ru.velrira.mcore.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

    @Test
    void zeroUnitsAreLeftOut() {
        assertEquals("1 ч. 2 мин. 3 сек.", TimeUtils.toStringTimeLeft(3723000));
        assertEquals("2 дн. 5 сек.", TimeUtils.toStringTimeLeft(2 * 86400000L + 5999));
    }
}
