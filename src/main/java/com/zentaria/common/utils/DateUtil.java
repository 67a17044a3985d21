/*
 * Formats dates with the default locale and builds day-offset date strings from the current
 * calendar.
 */
package com.zentaria.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 格式化日期
     *
     * @param date   日期
     * @param format 格式
     * @return 格式化后的日期
     */
    public static String formatDate(Date date, String format) {
        // A null date gives an empty string rather than an exception.
        if (date != null) {
            return new SimpleDateFormat(format, Locale.getDefault()).format(date);
        } else {
            return "";
        }
    }

    public static String getDateAfterDays(int afterDay) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Calendar.add rolls the month and year over as needed, and a negative offset gives past
        // dates.
        c.add(Calendar.DATE, afterDay);
        // Months are 0-based, hence the +1. Single digits are zero-padded, so month 3 and day 7
        // give year-03-07.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        return c.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : month + "") + "-" + (day < 10 ? "0" + day : day + "");
    }

    public static String getYesterdayCompact() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.add(Calendar.DATE, -1);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        // Same padding as above but without separators, giving the year followed by MMDD.
        return c.get(Calendar.YEAR) + (month < 10 ? "0" + month : month + "") + (day < 10 ? "0" + day : day + "");
    }

}
