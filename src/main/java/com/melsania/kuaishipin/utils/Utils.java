/*
 * A small view helper and a one-method string callback.
 */
package com.melsania.kuaishipin.utils;

import android.view.View;
import android.view.ViewGroup;

public class Utils {

    public interface StringCallBack {
        void success(String s);
    }

    /**
     * 把 View 从它的父布局中移除，以便加到别的父布局里
     */
    public static void removeViewFromParent(View view) {
        // A view with no parent, or with a parent that is not a ViewGroup, is left as it is;
        // addView would throw if the view still had a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
