package com.velrario.android.lift_tracker.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day checks in the default time zone.
 */
public class DateUtil {

    public static boolean dateIsToday(Date date) {
        return isSameDay(date, Calendar.getInstance());
    }

    public static boolean dateIsYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(date, yesterday);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

}
