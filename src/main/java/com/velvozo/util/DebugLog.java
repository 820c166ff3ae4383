package com.velvozo.util;

import com.velvozo.log.Logger;

public final class DebugLog {
    public static void logApp(String text) {
        Logger.log(5, "APP", text);
    }

    public static void logDebug(String text) {
        Logger.log(3, "DEBUG", text);
    }

    public static void logError(String text) {
        Logger.log(1, "ERROR", text);
    }

    public static void logTest(String text) {
        Logger.log(2, "TEST", text);
    }
}
