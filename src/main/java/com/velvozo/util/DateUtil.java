package com.velvozo.util;

import java.util.Calendar;

public final class DateUtil {
    /** The current time in a pattern of the tokens yyyy, mm (month), dd, hh (0-23) and mi. */
    public static String getCurrDate(String pattern) {
        Calendar c = Calendar.getInstance();
        return pattern.replace("yyyy", String.valueOf(c.get(Calendar.YEAR)))
                .replace("mi", two(c.get(Calendar.MINUTE)))
                .replace("mm", two(c.get(Calendar.MONTH) + 1))
                .replace("dd", two(c.get(Calendar.DAY_OF_MONTH)))
                .replace("hh", two(c.get(Calendar.HOUR_OF_DAY)));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
