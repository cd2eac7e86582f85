/*
 * Checks TimeUtil on 24-hour "HH:mm" strings (12-hour text, minutes since midnight, differences,
 * offsets, strict order) and its count of weeks from a "yyyy-MM-dd" start date.
 */
package com.galvinex.solat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The "HH:mm" and date rules that the prayer-time screens, the reminder and the widget rest on. */
public class TimeUtilTest {

    @Test
    public void twelveHourFormatAroundNoonAndMidnight() {
        assertEquals("05:42 AM", TimeUtil.formatTime12("05:42"));
        assertEquals("12:00 PM", TimeUtil.formatTime12("12:00"));
        assertEquals("07:21 PM", TimeUtil.formatTime12("19:21"));
    }

    @Test
    public void minutesBetweenTimesOfOneDay() {
        // 13:45 is 13 × 60 + 45 = 825 minutes; 10:00 to 11:30 is 600 to 690, so 90.
        assertEquals(825, TimeUtil.getMinsInTheDay("13:45"));
        assertEquals(90, TimeUtil.minsTo("10:00", "11:30"));
        assertEquals("05:20", TimeUtil.minBefore("05:30", 10));
        assertTrue(TimeUtil.isLarge("13:01", "13:00"));
        // isLarge is strict: equal times give false.
        assertFalse(TimeUtil.isLarge("13:00", "13:00"));
    }

    @Test
    public void weeksAreCountedAcrossAYearEnd() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -60 * 7); // always in an earlier year
        // A start 420 days back, which is 60 full weeks, expects 61, so the count starts at 1.
        assertEquals(61, TimeUtil.getCurrentWeek(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime())));
    }
}
