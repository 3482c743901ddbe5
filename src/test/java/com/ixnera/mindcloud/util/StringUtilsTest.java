package com.ixnera.mindcloud.util;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The expiry rule of the temporary password list: a code is kept while calDateDifferent(end, now) < 0. */
public class StringUtilsTest {

    /** As TempPasswordActivity decides it. */
    private static boolean kept(String end, String now) {
        return StringUtils.calDateDifferent(end, now) < 0;
    }

    @Test
    public void aCodeIsKeptUntilItsEndTime() {
        assertTrue(kept("2024-03-01 10:30:00", "2024-03-01 10:29:59"));
        assertFalse("ends now", kept("2024-03-01 10:30:00", "2024-03-01 10:30:00"));
        assertFalse(kept("2024-03-01 10:30:00", "2024-03-01 10:30:01"));
        // b minus a in milliseconds, across a leap day and the afternoon hours
        assertEquals(-1000, StringUtils.calDateDifferent("2024-03-01 00:00:00", "2024-02-29 23:59:59"));
        assertEquals(12 * 3600 * 1000L, StringUtils.calDateDifferent("2024-03-01 01:00:00", "2024-03-01 13:00:00"));
        // an end the list can't read is dropped
        assertFalse(kept("2024-03-01T10:30:00.000", "2024-03-01 10:29:59"));

        // "now" as the list writes it: the calendar year (not the week's year), 24-hour clock
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.DECEMBER, 30, 15, 4, 5);
        Date now = c.getTime();
        assertEquals("2024-12-30 15:04:05", StringUtils.getDateString(now));
        String end = StringUtils.getDateString(new Date(now.getTime() + 30 * 60 * 1000L));
        assertEquals(-30 * 60 * 1000L, StringUtils.calDateDifferent(end, StringUtils.getDateString(now)));
    }
}
