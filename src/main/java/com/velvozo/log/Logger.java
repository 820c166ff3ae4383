/*
 * Writes a debug line through Android's Log only when the switch for the given level is 1 and the
 * class-wide level is 1, 2 or 3.
 */
package com.velvozo.log;

import android.util.Log;

public final class Logger {
    private static int log_level = 1;
    private static int[] switches = new int[8];

    public static void log(int level, String tag, String logInfor) {
        try {
            if (switches[level] == 1) {
                switch (log_level) {
                    case 1:
                    case 2:
                    case 3:
                        // The message is encoded with the platform default charset and decoded as
                        // gb2312 before it is logged.
                        Log.d(tag, new String(logInfor.getBytes(), "gb2312"));
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
