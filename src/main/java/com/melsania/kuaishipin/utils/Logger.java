/*
 * Debug logging with printf-style formatting of the message.
 */
package com.melsania.kuaishipin.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
