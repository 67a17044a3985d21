/*
 * Formats and parses timestamps with SimpleDateFormat, and throttles repeated UI events by
 * comparing System.currentTimeMillis() with a last-event field for each kind of event. Each
 * throttle method reads and updates its own static field. Calls for one event kind therefore share
 * state across all callers and threads, with no locking. The parse helpers catch ParseException,
 * print it, and fall back to "0" or 0.
 */
package com.zentaria.common.utils;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.utils.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Last time in millis that isRapidRepeat ran; it is written on every call, whether or not a
     * repeat is reported.
     */
    public static long lastRepeatTime;
    public static long lastSwipeTime;
    public static long lastScrollTime;
    /**
     * Written by isRapidTap only when a tap is accepted, so the 400 ms window is measured from the
     * last accepted tap.
     */
    public static long lastTapTime;

    public static String getCompactTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Returns true when less than 400 ms have passed since the last accepted tap. For example,
     * taps at 1000, 1300 and 1500 ms give false, true, false, because the 1300 tap does not move
     * lastTapTime. A delta of 0 or a negative delta counts as not rapid.
     */
    public static boolean isRapidTap() {
        long current = System.currentTimeMillis();
        long delta = current - lastTapTime;
        if (0 < delta && delta < 400) {
            return true;
        }
        lastTapTime = current;
        return false;
    }

    public static boolean isFastClick() {
        return isRapidTap();
    }

    public static boolean isFastDoubleClick() {
        return isRapidRepeat();
    }

    /**
     * Same scheme as isRapidTap, with a 100 ms window and its own field; isRapidSwipe repeats it
     * with lastSwipeTime.
     */
    public static boolean isRapidScroll() {
        long current = System.currentTimeMillis();
        long delta = current - lastScrollTime;
        if (0 < delta && delta < 100) {
            return true;
        }
        lastScrollTime = current;
        return false;
    }

    public static boolean isRapidSwipe() {
        long current = System.currentTimeMillis();
        long delta = current - lastSwipeTime;
        if (0 < delta && delta < 100) {
            return true;
        }
        lastSwipeTime = current;
        return false;
    }

    /**
     * Unlike the others, this moves lastRepeatTime on every call and counts a delta of 0 as a
     * repeat. A steady stream of calls 300 ms apart therefore keeps returning true.
     */
    public static boolean isRapidRepeat() {
        long current = System.currentTimeMillis();
        long delta = current - lastRepeatTime;
        if (0 <= delta && delta < 400) {
            lastRepeatTime = current;
            return true;
        }
        lastRepeatTime = current;
        return false;
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /**
     * Parses time with pattern in the default locale and returns the epoch millis as a decimal
     * string; on a parse failure it prints the trace and returns "0".
     */
    public static String parseDateToMillis(String pattern, String time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            Date date = format.parse(time);
            return date.getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Inverse of parseDateToMillis; millis must be a decimal long string, or Long.parseLong throws
     * NumberFormatException to the caller.
     */
    public static String formatMillis(String pattern, String millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = new Date(Long.parseLong(millis));
        return format.format(date);
    }

    /**
     * Counts whole five-minute spans (300000 ms) between two "yyyy-MM-dd HH:mm:ss:SSS" strings,
     * truncating toward zero. For example, 12:00:00:000 to 12:14:59:999 gives 2, and an end before
     * the start gives zero or a negative count. Returns 0 if either string fails to parse.
     */
    public static int fiveMinuteSpansBetween(String start, String end) {
        int spans = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        try {
            java.util.Date begin = sdf.parse(start);
            java.util.Date endTime = sdf.parse(end);
            long spanL = (endTime.getTime() - begin.getTime()) / (5 * 60 * 1000);
            spans = (int) spanL;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return spans;
    }

    public static String formatCurrentTime(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        Date time = new Date();
        return formatter.format(time);
    }

    /**
     * Returns local time plus the stored "serverDateAsync" offset minus the parsed server time, in
     * millis. For example, local 10000, stored offset 500 and server 9000 give 1500. Any
     * exception, including a parse failure, yields 0.
     */
    public static long getServerClockSkew(String serverTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).parse(serverTime);
            long serverDateMillis = date.getTime();
            long localDateMillis = System.currentTimeMillis();
            long timeAsync = PreferencesUtils.getLong(AppUtils.getContext(), "serverDateAsync");
            return localDateMillis + timeAsync - serverDateMillis;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
