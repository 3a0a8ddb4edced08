/*
 * Checks whether the device's local date is October 31.
 */
package com.garririx.game.utils;

import java.util.Calendar;

public class HolidayUtils {
    public static boolean isItHallowenDay() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months count from zero, so 9 is October.
        return month == 9 && day == 31;
    }
}
