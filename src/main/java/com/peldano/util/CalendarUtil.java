/*
 * Converts between Date values and the fixed text forms used by schedule data: yyyy-MM-dd dates,
 * yyyy-MM-dd'T'HH:mm:ss date-times, UTC strings ending in Z, and hh:mm:ss times. Most parsing
 * methods build a new SimpleDateFormat per call, print any ParseException, and return an empty
 * string, null, or an array of nulls instead of throwing. convertUtcDateTimeStringToLocalDate is
 * the exception: it throws. getTimeZoneDate is the shared parser behind getDateTime,
 * getTimeZoneDateTime and getTimeZoneTime. The list builders produce consecutive days around the
 * current clock, and the getCurrentDayIndex methods search such lists for today.
 */
package com.peldano.util;

import android.content.Context;
import android.util.Log;

import com.peldano.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Assert;

/**
 * Date and time helpers.
 */
public class CalendarUtil {
    public static final String TAG = CalendarUtil.class.getSimpleName();
    private static int currentDayIndex = 0;
    private static CalendarUtil calendarUtil;

    /**
     * Lazily creates one instance on first call; every member is static, so the instance holds no
     * state of its own.
     */
    public static CalendarUtil getInstance() {
        if (calendarUtil == null)
            calendarUtil = new CalendarUtil();
        return calendarUtil;
    }

    /**
     * Formats with the default locale and time zone; in UTC, 0 gives 01/01/1970 00:00:00.000. Any
     * exception or error yields null, and only exceptions print a stack trace.
     */
    public static String getReadableDate(long milliSeconds) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
            return sdf.format(new Date(milliSeconds));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * This function returns ISO 8601 date string for a given date.
     *
     * @param input
     * @return
     */
    public static String convertDateToIso8601DateString(Date input) {
        Guard.AssertIsNotNull(input);

        // Locale.US keeps the digits ASCII so they match \d in the check below; for example, 5
        // January 2020 gives 2020-01-05.
        String result = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(input);

        Guard.AssertIsTrue(isISO8601DateString(result));

        return result;
    }

    public static boolean isISO8601DateString(String input) {
        // Checks shape only, not validity: 2020-13-45 passes, while 2020-1-5 fails. A null input
        // throws NullPointerException.
        return input.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    public static String getSimpleDateTimeString(Date input) {
        Guard.AssertIsNotNull(input);

        // Uses a 24-hour clock with the default locale and time zone, for example 2020-01-05
        // 14:05:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(input);
    }


    /**
     * Get current day index.
     *
     * @return index of today in the list, or 0 if absent.
     */
    public static int getCurrentDayIndex(List<String> datesList) {
        //current time in milliseconds.
        long currentDateTime = System.currentTimeMillis();
        // Starting at 0 means that an empty list, or a list without today, selects the first
        // entry; if today appears twice, the first match wins. For example, on 2020-01-05 the list
        // [2020-01-04, 2020-01-05] gives 1. Entries must be exactly zero-padded yyyy-MM-dd text in
        // the default time zone to match.
        int currentSelectedDay = 0;
        Date currentDate = new Date(currentDateTime);

        for (int i = 0; i < datesList.size(); i++) {
            String dateString = datesList.get(i);
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
            String todayString = displayFormat.format(currentDate);
            if (todayString.equalsIgnoreCase(dateString)) {
                currentSelectedDay = i;
                break;
            }
        }
        return currentSelectedDay;
    }

    /**
     * Get current day index.
     *
     * @return index of today in the list, or 0 if absent.
     */
    public static int getCurrentDayIndexOfDateList(List<Date> datesList) {
        //current time in milliseconds.
        long currentDateTime = System.currentTimeMillis();
        int currentSelectedDay = 0;
        // Both sides are formatted to yyyy-MM-dd, so the time of day in the listed Dates is
        // ignored and only the calendar day in the default time zone is compared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date(currentDateTime);

        for (int i = 0; i < datesList.size(); i++) {
            String dateString = formatter.format(datesList.get(i));
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
            String todayString = displayFormat.format(currentDate);

            if (todayString.equalsIgnoreCase(dateString)) {
                currentSelectedDay = i;
                break;
            }
        }
        return currentSelectedDay;
    }


    /**
     * Get Formatted Date String.
     *
     * @param date - 2017-07-30.
     * @return - String.
     */
    public static String getFormattedDate(String date) {
        String finalDate = "";
        try {

            // One formatter parses and then, after applyPattern, formats. For example, 2017-07-30
            // becomes Sunday, 30 July 2017 in an English locale. Unparseable input leaves the
            // empty string.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date initialDate = formatter.parse(date);
            formatter.applyPattern("EEEE, d MMMM yyyy");

            finalDate = formatter.format(initialDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Show time in hrs and dates.
     *
     * @param date
     * @return
     */
    public static String getFormattedDate12hrs(String date) {
        String finalDate = "";
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date initialDate = formatter.parse(date);
            // For example, 2020-01-05 14:05:00 becomes 05-Jan-2020 2:05 PM; unparseable input
            // returns an empty string.
            formatter.applyPattern("dd-MMM-yyyy h:mm a");

            finalDate = formatter.format(initialDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Get the time part of a date-time string as h:mm a.
     *
     * @param date - String
     * @return - String time
     */
    public static String getFormattedDateWithTimeZone(String date) {
        String finalDate = "";
        try {
            // parse(String) ignores text after the matched seconds, so a trailing Z or fraction is
            // accepted but not applied. For example, 2020-01-05T14:05:00Z gives 2:05 PM in local
            // terms.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date initialDate = formatter.parse(date);
            formatter.applyPattern("h:mm a");

            finalDate = formatter.format(initialDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Formatted Time Duration.
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static String getFormattedDateDuration(String startDate, String endDate) {
        // Each end is formatted on its own, so 09:00:00 and 12:30:00 give 09:00 AM - 12:30 PM. An
        // end that fails to parse shows as an empty string beside the dash.
        String startDateFormatted = getFormattedDateDuration(startDate);
        String endDateFormatted = getFormattedDateDuration(endDate);
        return startDateFormatted + " - " + endDateFormatted;
    }


    /**
     * Format duration hh:mm:ss to hh:mm AM/PM.
     *
     * @param date - String
     * @return - String.
     */
    public static String getFormattedDateDuration(String date) {
        String finalDate = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
            Date initialDate = formatter.parse(date);
            formatter.applyPattern("hh:mm aa");
            // For example, 09:05:00 gives 09:05 AM, while 12:30:00 first comes out as 12:30 AM and
            // is switched to PM below.
            finalDate = formatter.format(initialDate);

            // "12" parses as midnight with the 12-hour pattern, so it is noon here
            if (date.startsWith("12")) {
                return finalDate.replace("AM", "PM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Returns [month, day, weekday] Arrays
     *
     * @param date
     * @return
     */
    public static String[] getPartsOfDate(Date date) {
        Guard.AssertIsNotNull(date);

        Locale currentLocale = Locale.getDefault();

        String[] result = new String[3];

        Calendar cal = Calendar.getInstance();

        //setting Date to the Calendar object
        cal.setTime(date);

        // Fixed slots 0, 1 and 2 hold the month, the day and the weekday. Names follow the default
        // locale, with a short month and a long weekday, such as Jan, 5, Sunday in English.
        int indexMonth = 0;
        int indexDay = 1;
        int indexWeek = 2;

        result[indexMonth] = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, currentLocale);

        result[indexDay] = "" + cal.get(Calendar.DAY_OF_MONTH);

        result[indexWeek] = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, currentLocale);

        return result;
    }

    /**
     * Returns [month, day, weekday] Arrays
     *
     * @param date
     * @return
     */
    public static String[] getPartsOfDate(String date) {
        // If parsing fails, none of the slots are filled, so the caller gets an array of three
        // nulls rather than null.
        String[] finalDate = new String[3];
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date initialDate = formatter.parse(date);
            formatter.applyPattern("MMM");
            int indexMonth = 0;
            finalDate[indexMonth] = formatter.format(initialDate);

            formatter.applyPattern("d");
            int indexDay = 1;
            finalDate[indexDay] = formatter.format(initialDate);

            formatter.applyPattern("EEEE");
            int indexWeek = 2;
            finalDate[indexWeek] = formatter.format(initialDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;


    }

    /**
     * Get date in form of yyyy-MM-dd.
     *
     * @param dateString - StartsTime.
     * @return - formated date.
     */
    public static String getDateTime(String dateString) {
        // Rebuilds yyyy-MM-dd by hand with zero padding; for example, 2020-01-05T08:00:00 gives
        // 2020-01-05. It returns null when getTimeZoneDate cannot parse the input.
        Date date = getTimeZoneDate(dateString);
        if (date == null)
            return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so January reads 0 and becomes 1 before padding to 01.
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthText = "";
        if (month > 9)
            monthText = "" + month;
        else monthText = "0" + month;

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayText = "";
        if (day > 9)
            dayText = "" + day;
        else dayText = "0" + day;
        String formatedDate = calendar.get(Calendar.YEAR) + "-" + monthText + "-" + dayText;
        Log.d(TAG, "Formated Date " + formatedDate);
        return formatedDate;
    }


    /**
     * Parse Date from string, falling back to date only.
     *
     * @param dateString
     * @return
     */
    public static Date getDate(String dateString) {
        Date convertedDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            // The regex trims fractional seconds beyond three digits so that SSS reads
            // milliseconds: 2020-01-05T14:05:00.1234567 is parsed as ...00.123. Without a fraction
            // the first pattern fails, and the date-only fallback keeps just the leading date.
            // Null input throws NullPointerException, which is not caught here.
            convertedDate = sdf.parse(dateString.replaceFirst("(\\.\\d{3})\\d+$", "$1"));
        } catch (ParseException e) {
            e.printStackTrace();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                convertedDate = sdf.parse(dateString);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        return convertedDate;
    }

    /**
     * Parses a "yyyy-MM-dd'T'HH:mm:ss'Z'" UTC string into a Date.
     *
     * @param utcDatetime
     * @return LocalDate
     */
    public static Date convertUtcDateTimeStringToLocalDate(String utcDatetime) {
        // The parser is set to UTC, so the returned instant is correct and shows in local time
        // when formatted. For example, 2020-01-05T14:05:00Z is 14:05 UTC. The pattern takes no
        // fraction, and any parse failure is rethrown unchecked.
        Guard.AssertIsTrue(utcDatetime.toUpperCase().endsWith("Z"));

        String inputFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        DateFormat sdf = new SimpleDateFormat(inputFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.parse(utcDatetime);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parse a date-time string, falling back to date only.
     *
     * @param dateString - date String.
     * @return - Date.
     */
    public static Date getTimeZoneDate(String dateString) {
        Date convertedDate = null;
        try {
            // No time zone is set, so the text is read as local time. A date-only string fails
            // this pattern, and the fallback parses it as local midnight. The result is null if
            // both patterns fail.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            convertedDate = sdf1.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                convertedDate = sdf.parse(dateString);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        Log.d("String", "************" + dateString);
        Log.d("Formatted", String.valueOf(convertedDate));
        return convertedDate;
    }

    /**
     * Get date in form of yyyy-MM-dd.
     *
     * @param dateString - StartsTime.
     * @return - formated date.
     */
    public static String getTimeZoneDateTime(String dateString) {
        // Same steps as getDateTime, giving zero-padded yyyy-MM-dd, or null for unparseable input.
        Date date = getTimeZoneDate(dateString);
        if (date == null)
            return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthText = "";
        if (month > 9)
            monthText = "" + month;
        else monthText = "0" + month;

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayText = "";
        if (day > 9)
            dayText = "" + day;
        else dayText = "0" + day;
        String formatedDate = calendar.get(Calendar.YEAR) + "-" + monthText + "-" + dayText;
        Log.d(TAG, "Formated Date " + formatedDate);
        return formatedDate;
    }

    public static String getTimeString(Date value) {
        Guard.AssertIsNotNull(value);
        // Uses a 12-hour clock with no hour padding and the default locale, so 14:05 becomes 2:05
        // PM.
        return new SimpleDateFormat("h:mm a").format(value);
    }

    /**
     * Returns 24hr format time.
     *
     * @param date - String.
     * @return - String.
     */
    public static String getTimeZoneTime(String date) {
        Date parsedDate = getTimeZoneDate(date);
        if (parsedDate == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsedDate);

        int hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // For example, 2020-01-05T14:05:00 gives 14:05, and date-only input gives 00:00.
        return String.format("%02d:%02d", hrs, minute);
    }

    /**
     * Return Date list from the configured lower day limit to the upper day limit plus 2 days.
     *
     * @return DATE List.
     */
    public static List<Date> generateDateList(Context context) {
        Assert.assertNotNull(context);

        Date fromDate;
        Date toDate;

        List<Date> dateList = new ArrayList<>();

        // Both limits are resource integers used as day offsets from now. With a lower limit of -1
        // and an upper limit of 5, the span runs from one day ago to 7 days ahead, and the
        // before() loop yields 8 dates.
        long lowerLimitInDays = context.getResources().getInteger(R.integer.calendar_lower_days_limit);//Days
        long dayInMilliSeconds = 86400000L;//Millisecond
        long now = System.currentTimeMillis();    // read once: both ends of the list from the same instant
        long lowerLimit = now + (lowerLimitInDays * dayInMilliSeconds);

        long upperLimitInDays = context.getResources().getInteger(R.integer.calendar_upper_days_limit);//Days
        long upperLimit = now + ((upperLimitInDays + 2) * dayInMilliSeconds);//Millisecond

        fromDate = new Date(lowerLimit);
        toDate = new Date(upperLimit);

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(fromDate);

        while (calendar.getTime().before(toDate)) {
            Date result = calendar.getTime();

            int month = calendar.get(Calendar.MONTH);//[0-11]
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);

            // Each entry is a separate Date from getTime, so clearing its hour, minute and second
            // does not move the calendar, which keeps stepping from the original time of day. The
            // millisecond field is left as it was read from the clock.
            result.setHours(00);
            result.setMinutes(00);
            result.setSeconds(00);

            dateList.add(result);

            //Increment Method
            calendar.add(Calendar.DATE, 1);
        }
        return dateList;
    }

    /**
     * Returns the list of days from 30 days before to 30 days after the current date.
     *
     * @return
     */
    public static List<String> getListOFDays() {
        List<String> dateList = new ArrayList<>();

        long lowerLimitInDays = 30;//Days
        long dayInMilliSeconds = 86400000L;//Millisecond
        long now = System.currentTimeMillis();    // read once: both ends of the list from the same instant
        long lowerLimit = now - (lowerLimitInDays * dayInMilliSeconds);

        long upperLImitInDays = 30;//Days
        long upperLImit = now + (upperLImitInDays * dayInMilliSeconds);

        Date fromDate = new Date(lowerLimit);
        Date toDate = new Date(upperLImit);

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(fromDate);

        // Using !after makes the upper end inclusive, so stepping one day across 30 days on either
        // side gives 61 strings, with today at index 30, when no daylight-saving change falls in
        // range.
        while (!calendar.getTime().after(toDate)) {
            Date result = calendar.getTime();

            int month = calendar.get(Calendar.MONTH);//[0-11]
            month++;//Add One
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);

            // Builds the zero-padded yyyy-MM-dd text that getCurrentDayIndex compares against, for
            // example 2020-01-05.
            String dateString = String.format("%d-%02d-%02d", year, month, day);
            dateList.add(dateString);

            //Increment Method
            calendar.add(Calendar.DATE, 1);
        }
        Log.d(TAG, "Dates" + dateList);
        return dateList;
    }

}
