/*
 * Shows short toasts using the application context.
 */
package com.melsania.kuaishipin.utils;

import android.content.Context;
import android.widget.Toast;

import com.melsania.kuaishipin.MyApplication;

/**
 * Toast
 */
public class T {

    public static void showT(String msg) {
        // Uses the context held in MyApplication.sContext.
        showT(MyApplication.sContext, msg);
    }

    public static void showT(Context context, String msg) {
        // Needs a thread with a Looper, which is why UpdateService posts to the main thread before
        // calling it.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
