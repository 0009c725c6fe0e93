/*
 * Checks CalendarUtil's date list for the schedule strip, its text formats for dates and times,
 * and what it returns for input it cannot parse. The strip's range comes from the
 * calendar_lower_days_limit and calendar_upper_days_limit resources, so the expected list is built
 * from the same values. The UTC case is compared as epoch milliseconds so it does not depend on
 * the default zone.
 */
package com.peldano.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The schedule's date strip and the date and time texts that its screens show. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {
    @Test
    public void theDateListRunsDayByDayFromTheLowerLimitToTwoDaysPastTheUpperWithTodayAtMinusTheLowerLimit() {
        // The lower limit is an offset in days from today, and today is expected at index -lower,
        // so it must be zero or negative.
        int lower = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.calendar_lower_days_limit);
        int upper = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.calendar_upper_days_limit);
        List<Date> dates = CalendarUtil.generateDateList(RuntimeEnvironment.getApplication());

        List<String> expected = new ArrayList<>(), days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, lower);
        // Runs from lower up to upper + 1; e.g. with limits -7 and 30 that is 39 days, with today
        // at index 7.
        for (int i = lower; i < upper + 2; i++) {
            expected.add(CalendarUtil.convertDateToIso8601DateString(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (Date date : dates) {
            days.add(CalendarUtil.convertDateToIso8601DateString(date));
        }
        assertEquals(expected, days);
        assertEquals(-lower, CalendarUtil.getCurrentDayIndexOfDateList(dates));
        // Drops the days up to and including today, so the list starts tomorrow and the index
        // falls back to 0.
        assertEquals(0, CalendarUtil.getCurrentDayIndexOfDateList(dates.subList(-lower + 1, dates.size())));   // no today
    }

    @Test
    public void timesShowAs12HourClockWithNoonAndMidnightRight() {
        assertEquals("07:00 AM - 09:00 AM", CalendarUtil.getFormattedDateDuration("07:00:00", "09:00:00"));
        // Noon must read 12:00 PM and 00:15 must read 12:15 AM, not 00:15 or 0:15.
        assertEquals("12:00 PM - 01:30 PM", CalendarUtil.getFormattedDateDuration("12:00:00", "13:30:00"));
        assertEquals("12:15 AM - 11:59 PM", CalendarUtil.getFormattedDateDuration("00:15:00", "23:59:00"));
        // A text that is not a time gives an empty string.
        assertEquals("", CalendarUtil.getFormattedDateDuration("noon"));
    }

    @Test
    public void datesShowAsIsoLongAndStripTexts() {
        // The time of day, 18:05, must not affect the ISO date.
        Date july30 = new GregorianCalendar(2017, Calendar.JULY, 30, 18, 5).getTime();
        assertEquals("2017-07-30", CalendarUtil.convertDateToIso8601DateString(july30));
        assertEquals("Sunday, 30 July 2017", CalendarUtil.getFormattedDate("2017-07-30"));
        // A date in another layout gives an empty string rather than an error.
        assertEquals("", CalendarUtil.getFormattedDate("30/07/2017"));
        assertArrayEquals(new String[]{"Jul", "30", "Sunday"}, CalendarUtil.getPartsOfDate(july30));
        assertEquals(asList("Jul", "30", "Sunday"), asList(CalendarUtil.getPartsOfDate("2017-07-30")));
        // The trailing Z marks UTC, so the instant is the same whatever the default zone is.
        assertEquals(1501416000000L, CalendarUtil.convertUtcDateTimeStringToLocalDate("2017-07-30T12:00:00Z").getTime());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void isoDatesKeepTheirDigitsUnderALocaleWithOtherDigits() {
        assertEquals("2017-07-30", CalendarUtil.convertDateToIso8601DateString(new GregorianCalendar(2017, Calendar.JULY, 30).getTime()));
    }

    @Test
    public void aStartTimeWithSevenFractionDigitsKeepsItsMinute() {
        // Seven fraction digits go past milliseconds; the parse must still give 19:00, shown as
        // 7:00 PM with no leading zero.
        assertEquals("7:00 PM", CalendarUtil.getTimeString(CalendarUtil.getDate("2030-03-10T19:00:00.1234567")));
    }

    @Test
    public void aDateThatDoesNotParseGivesNoDayAndNoTime() {
        // An unparsable text gives null from both methods, not an exception.
        assertNull(CalendarUtil.getTimeZoneDateTime("soon"));
        assertNull(CalendarUtil.getTimeZoneTime("soon"));
    }
}
