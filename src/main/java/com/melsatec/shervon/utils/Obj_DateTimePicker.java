/*
 * Formats the current time, times shifted by whole days and given epoch values into strings, and
 * turns instants into display labels such as "5 minutes ago", "yesterday" or a weekday name.
 * Formatting uses SimpleDateFormat and Calendar with the device's default time zone, and also the
 * default locale except in the overloads that take a Locale. The display methods build on the
 * basic getters: they compare the target's calendar-day string with the strings for today and
 * earlier days from getDateTime and getDateTimeYesterday. The calendar, sdf and dateTime fields
 * are scratch state that many calls overwrite.
 */
package com.melsatec.shervon.utils;

import android.content.res.Resources;

import com.melsatec.shervon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Obj_DateTimePicker
{
    //=========================DROID CODE START=========================
    //========================droid - INITIALIZE OBJECT or VARIABLES START========================
    Calendar calendar;
    SimpleDateFormat sdf;
    /**
     * Holds only the result of the last call that assigned it.
     */
    String dateTime;
    //========================droid - INITIALIZE OBJECT or VARIABLES END========================

    /**
     * Get current datetime.
     * @param formatDateTime format can be "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"
     * @return String
     */
    public String getDateTime(String formatDateTime)
    {
        calendar = Calendar.getInstance();
        // The pattern is used as given; an invalid pattern makes the SimpleDateFormat constructor
        // throw IllegalArgumentException.
        sdf = new SimpleDateFormat(formatDateTime);
        dateTime = sdf.format(calendar.getTime());
        return dateTime;
    }

    /**
     * Get yesterday datetime.
     * @param formatDateTime format can be "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"
     * @return String
     */
    public String getDateTimeYesterday(String formatDateTime)
    {
        sdf = new SimpleDateFormat(formatDateTime);
        calendar = Calendar.getInstance();
        // Calendar.add on DATE carries into the month and the year, so on 1 March the result is
        // the last day of February.
        calendar.add(Calendar.DATE, -1);
        String dateTimeYesterday = sdf.format(calendar.getTime());
        return dateTimeYesterday;
    }

    /**
     * Get X days ago datetime.
     * @param formatDateTime format can be "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"
     * @param days Number of days back.
     * @return String
     */
    public String getDateTimeYesterday(String formatDateTime, int days)
    {
        sdf = new SimpleDateFormat(formatDateTime);
        calendar = Calendar.getInstance();
        // A days value of 0 gives today and 2 gives the day before yesterday; a negative value
        // moves into the future.
        calendar.add(Calendar.DATE, -days);
        String dateTimeYesterday = sdf.format(calendar.getTime());
        return dateTimeYesterday;
    }

    public String getYear()
    {
        calendar = Calendar.getInstance();
        sdf = new SimpleDateFormat("yyyy");
        dateTime = sdf.format(calendar.getTime());
        return dateTime;
    }

    public String getMonth()
    {
        calendar = Calendar.getInstance();
        // "MM" is zero-padded, so April gives "04".
        sdf = new SimpleDateFormat("MM");
        dateTime = sdf.format(calendar.getTime());
        return dateTime;
    }

    public String getDay()
    {
        calendar = Calendar.getInstance();
        sdf = new SimpleDateFormat("dd");
        dateTime = sdf.format(calendar.getTime());
        return dateTime;
    }

    public String getTime()
    {
        calendar = Calendar.getInstance();
        // "HH" is the 24-hour clock, so 13:05:00 stays apart from 01:05:00.
        sdf = new SimpleDateFormat("HH:mm:ss");
        dateTime = sdf.format(calendar.getTime());
        return dateTime;
    }


    /**
     * Get the difference time of 2 different day(yyyy-MM-dd HH:mm:ss)
     * @param dayInMS1 First datetime string.
     * @param dayInMS2 Second datetime string.
     */
    public long getDiffMillisecond(String dayInMS1, String dayInMS2)
    {
        // The result is the first time minus the second, so it is negative when dayInMS1 is
        // earlier; for example, "2017-04-18 10:00:05" against "2017-04-18 10:00:00" gives 5000.
        // Any parse failure, including a null argument, gives 0, the same as two equal times.
        long diffMillisec = 0;
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = dateFormat.parse(dayInMS1);
            Date date2 = dateFormat.parse(dayInMS2);
            diffMillisec = date1.getTime() - date2.getTime();
        }catch (Exception e)
        {
            diffMillisec = 0;
        }
        return diffMillisec;
    }


    /**
     * Convert datetime(yyyy-MM-dd HH:mm:ss) to millisecond.
     * @param dayInMS String
     */
    public long toMillisecond(String dayInMS)
    {
        // A parse failure returns 0, which is also the value for the epoch instant itself.
        long millisecond = 0;
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = dateFormat.parse(dayInMS);
            millisecond = date1.getTime();
        }catch (Exception e)
        {
            millisecond = 0;
        }
        return millisecond;
    }

    /**
     * Convert millisecond to datetime(String format).
     */
    public String toDateTimeFormat(String timeFormat, long timeInMS)
    {
        SimpleDateFormat df = new SimpleDateFormat(timeFormat);
        Calendar timeInMillis = Calendar.getInstance();
        timeInMillis.setTimeInMillis(timeInMS);
        String time = df.format(timeInMillis.getTime());
        return time;
    }

    /**
     * Convert millisecond to datetime(String format).
     */
    public String toDateTimeFormat(String timeFormat, long timeInMS, Locale locale)
    {
        SimpleDateFormat df = new SimpleDateFormat(timeFormat, locale);
        Calendar timeInMillis = Calendar.getInstance();
        timeInMillis.setTimeInMillis(timeInMS);
        String time = df.format(timeInMillis.getTime());
        return time;
    }

    /**
     * Get the datetime one day before the given time.
     */
    public String toDateTimeFormatYesterday(String timeFormat, long timeInMS)
    {
        SimpleDateFormat df = new SimpleDateFormat(timeFormat);
        Calendar timeInMillis = Calendar.getInstance();
        timeInMillis.setTimeInMillis(timeInMS);
        // Steps back one calendar day from the given instant, keeping the clock time.
        timeInMillis.add(Calendar.DATE, -1);
        String time = df.format(timeInMillis.getTime());
        return time;
    }

    /**
     * Convert timestamp in seconds to datetime(String format).
     */
    public String timeStampToString(String timeFormat, long timestamp)
    {
        SimpleDateFormat df = new SimpleDateFormat(timeFormat);
        Calendar timeInMillis = Calendar.getInstance();
        // The input is in seconds and is multiplied by 1000; for example, 1500000000 becomes
        // 1500000000000 milliseconds.
        timeInMillis.setTimeInMillis(timestamp * 1000);
        String time = df.format(timeInMillis.getTime());
        return time;
    }

    /**
     * Return displayable time, or null if the time is not in the past.
     */
    public String getDisplayableDateTime(long millisecond)
    {
        // Stays null unless the instant lies strictly before now, so an equal or future time
        // returns null.
        String displayableDateTime = null;
        long sysTimeMilliSeconds = System.currentTimeMillis();
        if (sysTimeMilliSeconds > millisecond)
        {
            long timeDifferenceMilliSeconds = sysTimeMilliSeconds - millisecond;
            // Each unit comes from integer division and is truncated; for example, 150 seconds
            // give 2 minutes.
            long timeDifferenceSeconds      = timeDifferenceMilliSeconds / 1000;
            long timeDifferenceMinutes      = timeDifferenceSeconds / 60;
            long timeDifferenceHours        = timeDifferenceMinutes / 60;
            long timeDifferenceDays         = timeDifferenceHours   / 24;
            // A month counts as 31 days and a year as 365 days.
            long timeDifferenceMonths       = timeDifferenceDays    / 31;
            long timeDifferenceYears        = timeDifferenceDays    / 365;

            if (timeDifferenceSeconds < 0)
            {
                displayableDateTime = "not yet";
            }
            else if (timeDifferenceSeconds < 60) // Less than a minute ago
            {
                // Anything under one second reports "0 seconds ago".
                displayableDateTime = (timeDifferenceSeconds == 1) ? "one second ago" : timeDifferenceSeconds + " seconds ago";
            }
            else if (timeDifferenceSeconds < 120) // Less than 2 minutes ago
            {
                displayableDateTime = "a minute ago";
            }
            else if (timeDifferenceSeconds < 45 * 60) // Less than 45 minutes ago
            {
                // Covers 120 to 2699 seconds, which is 2 to 44 minutes.
                displayableDateTime = timeDifferenceMinutes + " minutes ago";
            }
            else if (timeDifferenceSeconds < 90 * 60) // Less than 90 minutes ago
            {
                displayableDateTime = "an hour ago";
            }
            else if (timeDifferenceSeconds < 24 * 60 * 60) // Less than a day ago
            {
                // Covers from 90 minutes up to a day, using truncated hours; for example, 100
                // minutes give 1 hour.
                displayableDateTime = timeDifferenceHours + " hours ago";
            }
            else if (timeDifferenceSeconds < 48 * 60 * 60) // Less than 2 days ago
            {
                displayableDateTime = "yesterday";
            }
            else if (timeDifferenceSeconds < 30 * 24 * 60 * 60) // Less than 30 days ago
            {
                // Covers 2 to 29 whole days.
                displayableDateTime = timeDifferenceDays + " days ago";
            }
            else if (timeDifferenceSeconds < 12 * 30 * 24 * 60 * 60)
            {
                // This branch spans 30 to 359 days, but months are counted in 31-day units: 30
                // days give 0 and 45 days give 1, both "one month ago", while 100 days give 3.
                if (timeDifferenceMonths <= 1)
                {
                    displayableDateTime = "one month ago";
                }
                else
                {
                    displayableDateTime = timeDifferenceMonths + " months ago";
                }
            }
            else
            {
                // From 360 days on, years are counted in 365-day units: 360 to 729 days give 0 or
                // 1, both "one year ago", and 730 days give 2.
                if (timeDifferenceYears <= 1)
                {
                    displayableDateTime = "one year ago";
                }
                else
                {
                    displayableDateTime = timeDifferenceYears + " years ago";
                }
            }
        }

        return displayableDateTime;
    }

    /**
     * Return displayable date.
     * @param millisecond Time in millisecond.
     * @return String
     */
    public String getDisplayableDate(long millisecond)
    {
        String displayableDisplay = null;
        // Compares calendar-day strings, not elapsed time, so 23:59 yesterday reads "yesterday"
        // even one minute later.
        String targetDate = toDateTimeFormat("dd-MM-yyyy", millisecond);
        String currentDate = getDateTime("dd-MM-yyyy");
        String yesterdayDate = getDateTimeYesterday("dd-MM-yyyy");

        if(targetDate.equals(currentDate))
        {
            displayableDisplay = "today";
        }else if(targetDate.equals(yesterdayDate))
        {
            displayableDisplay = "yesterday";
        }else
        {
            // The day and month names follow the default locale.
            displayableDisplay = toDateTimeFormat("EEE, dd MMM yyyy", millisecond); //Wed, 18 Apr 2017
        }
        return displayableDisplay;
    }

    /**
     * Return displayable time.
     * @param millisecond Time in millisecond.
     * @return String
     */
    public String getDisplayableTime(long millisecond)
    {
        // Unlike getDisplayableDateTime, a time that is not in the past gives the clock time
        // "HH:mm" instead of null.
        String displayableTime = null;
        long sysTimeMilliSeconds = System.currentTimeMillis();
        if (sysTimeMilliSeconds > millisecond)
        {
            long timeDifferenceMilliSeconds = sysTimeMilliSeconds - millisecond;
            long timeDifferenceSeconds      = timeDifferenceMilliSeconds / 1000;
            long timeDifferenceMinutes      = timeDifferenceSeconds / 60;
            long timeDifferenceHours        = timeDifferenceMinutes / 60;
            long timeDifferenceDays         = timeDifferenceHours   / 24;
            long timeDifferenceMonths       = timeDifferenceDays    / 31;
            long timeDifferenceYears        = timeDifferenceDays    / 365;

            if (timeDifferenceSeconds < 0)
            {
                displayableTime = "";
            }
            else if (timeDifferenceSeconds < 60) // Less than a minute ago
            {
                displayableTime = (timeDifferenceSeconds == 1) ? "one second ago" : timeDifferenceSeconds + " seconds ago";
            }
            else if (timeDifferenceSeconds < 120) // Less than 2 minutes ago
            {
                displayableTime = "a minute ago";
            }
            else if (timeDifferenceSeconds < 45 * 60) // Less than 45 minutes ago
            {
                displayableTime = timeDifferenceMinutes + " minutes ago";
            }
            else if (timeDifferenceSeconds < 90 * 60) // Less than 90 minutes ago
            {
                displayableTime = "an hour ago";
            }
            else if (timeDifferenceSeconds < 24 * 60 * 60) // Less than a day ago
            {
                displayableTime = timeDifferenceHours + " hours ago";
            }
            else if (timeDifferenceSeconds < 48 * 60 * 60) // Less than 2 days ago
            {
                // From 24 hours onward only the clock time is returned, with no date part.
                displayableTime = toDateTimeFormat("HH:mm", millisecond); // 23:49
            }
            else
            {
                displayableTime = toDateTimeFormat("HH:mm", millisecond); // 23:49
            }
        }
        else
        {
            displayableTime = toDateTimeFormat("HH:mm", millisecond); // 23:49
        }
        return displayableTime;
    }

    /**
     * Return displayable week.
     * @param millisecond Time in millisecond.
     * @return String
     */
    public String getDisplayableWeek(long millisecond)
    {
        // Matches on calendar days: today gives the clock time, yesterday gives "yesterday", 2 to
        // 6 days back give the weekday name, and anything older or in the future gives "dd MMM
        // yyyy".
        String displayableDisplay = null;
        String targetDate = toDateTimeFormat("dd-MM-yyyy", millisecond);
        String currentDate = getDateTime("dd-MM-yyyy");
        String yesterdayDate = getDateTimeYesterday("dd-MM-yyyy");
        if(targetDate.equals(currentDate))
        {
            displayableDisplay = toDateTimeFormat("HH:mm", millisecond); //23:49
        }
        else if(targetDate.equals(yesterdayDate))
        {
            displayableDisplay = "yesterday";
        }
        else if(targetDate.equals(getDateTimeYesterday("dd-MM-yyyy", 2)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond); //Wednesday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd-MM-yyyy", 3)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond); //Tuesday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd-MM-yyyy", 4)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond); //Monday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd-MM-yyyy", 5)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond); //Sunday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd-MM-yyyy", 6)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond); //Saturday
        }else
        {
            displayableDisplay = toDateTimeFormat("dd MMM yyyy", millisecond); //18 Apr 2017
        }
        return displayableDisplay;
    }

    /**
     * Return displayable datetime.
     */
    public String getDisplayableDateTime(long millisecond, Locale locale, Resources resources)
    {
        String displayableDisplay = null;
        String targetDate = toDateTimeFormat("dd MMM yyyy", millisecond); //23 Apr 2017
        String currentDate = getDateTime("dd MMM yyyy");
        String yesterdayDate = getDateTimeYesterday("dd MMM yyyy");
        // Both sides of each comparison are formatted in the default locale so that they match;
        // the locale argument affects only the weekday and the fallback output.
        if(targetDate.equals(currentDate))
        {
            displayableDisplay = toDateTimeFormat("HH:mm", millisecond); //23:49
        }
        else if(targetDate.equals(yesterdayDate))
        {
            // The yesterday label comes from the caller's resources, so it follows the language
            // those resources were built for.
            displayableDisplay = resources.getString(R.string.text_yesterday) + ""; //Yesterday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd MMM yyyy", 2)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond, locale); //Wednesday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd MMM yyyy", 3)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond, locale); //Tuesday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd MMM yyyy", 4)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond, locale); //Monday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd MMM yyyy", 5)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond, locale); //Sunday
        }
        else if(targetDate.equals(getDateTimeYesterday("dd MMM yyyy", 6)))
        {
            displayableDisplay = toDateTimeFormat("EEEE", millisecond, locale); //Saturday
        }else
        {
            displayableDisplay = toDateTimeFormat("dd MMM yyyy", millisecond, locale); //18 Apr 2017
        }
        return displayableDisplay;
    }
    //=========================DROID CODE END=========================
}
