/* Replacement for the player library's log helper (com.dueeeke.videoplayer, not available here): android.util.Log under one tag. */
package com.dueeeke.videoplayer.util;

import android.util.Log;

public final class L {
    private static final String TAG = "VideoPlayer";

    private L() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
