/*
 * Checks that TimeHelper splits days at local midnight of the default zone, which is swapped here
 * and restored in the finally block, and that its duration format keeps counting hours past 24.
 */
package com.dalrolio.chatservice.chatui.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

/** Day rules (splash per-day counts, daily dialogs) and the expiry countdown format. */
public class TimeHelperTest {

    @Test
    public void daysFollowLocalMidnight() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            // Adding the eight-hour offset and taking the remainder of a day gives the
            // milliseconds past local midnight, and subtracting them lands on that midnight.
            long localMidnight = 1700000000000L - (1700000000000L + 8 * 3600000L) % 86400000L;
            assertTrue(TimeHelper.isSameDay(localMidnight, localMidnight + 86399999L));
            assertFalse(TimeHelper.isSameDay(localMidnight - 1, localMidnight));
            assertEquals(1, TimeHelper.getDate(localMidnight) - TimeHelper.getDate(localMidnight - 1));
            assertFalse(TimeHelper.isSameDay(-1000, localMidnight));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void durationShowsHoursBeyondADay() {
        // 90061000 ms is 25 h plus 60 s plus 1 s, and 59999 ms shows 59 seconds, so the parts are
        // cut off, not rounded.
        assertEquals("25:01:01", TimeHelper.formatDuration(90061000));
        assertEquals("00:00:59", TimeHelper.formatDuration(59999));
    }
}
