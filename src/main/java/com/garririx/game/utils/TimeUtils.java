/*
 * Turns second and minute counts into short labels, and epoch milliseconds into clock or date
 * strings in the default time zone.
 */
package com.garririx.game.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String convertShortTime(int elapsedSeconds) {
        // Minutes are not capped at 59: 125 gives "02:05" and 3600 gives "60:00".
        int min2 = elapsedSeconds / 60;
        String mins = min2 < 10 ? "0" + min2 : min2 + "";
        int sec2 = elapsedSeconds % 60;
        String secs = sec2 < 10 ? "0" + sec2 : sec2 + "";
        return mins + ":" + secs;
    }

    public static String convertShortMinutes(int elapsedSeconds) {
        int min2 = (int) Math.floor(elapsedSeconds / 60.0F);
        // Fixed suffix, not taken from the i18n bundle; 119 gives "1 мин ".
        return min2 + " мин ";
    }

    public static String convertTimeHours(int minute) {
        // Float division matches StringUtils.convertTimeHours except for negatives: for -1, hours
        // is -1 here and 0 there.
        int hours = (int) Math.floor(minute / 60.0F);
        int d = (int) Math.floor(hours / 60.0F);
        int h = hours - d * 60;
        return (d < 10 ? "0" : "") + d + ":" + (h < 10 ? "0" : "") + h;
    }

    public static String shortTimeString(long ts) {
        Date d = new Date(ts);
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat("HH:mm").format(d);
    }

    public static String shortWithoutYear(long ts) {
        Date d = new Date(ts);
        return new SimpleDateFormat("HH:mm dd.MM").format(d);
    }

    public static String convertTime(long ts) {
        Date d = new Date(ts);
        return new SimpleDateFormat("HH:mm dd.MM.yyyy").format(d);
    }
}
