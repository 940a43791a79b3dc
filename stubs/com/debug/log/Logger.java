// Stand-in for com.debug.log.Logger (a debug logging helper): writes to android.util.Log, tagged
// with the calling class and method.
package com.debug.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void logInfo() {
        Log.i(TAG, caller());
    }

    public static void logBoolean(Boolean value) {
        Log.i(TAG, caller() + ": " + value);
    }

    public static void logError(String message) {
        Log.e(TAG, caller() + ": " + message);
    }

    private static String caller() {
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }
}
