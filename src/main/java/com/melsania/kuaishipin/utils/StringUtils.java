/*
 * Text helpers for request bodies, count display and dates.
 */
package com.melsania.kuaishipin.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melsania.kuaishipin.base.DesCbcUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * One shared Gson instance; Gson can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * 加密后的请求体（DES-CBC + Base64）
     */
    public static String toStringSecret(String json) {
        return DesCbcUtil.encode(json);
    }

    /**
     * 显示用的数量：一万以下原样，以上如 "12345" -> "1.2w"
     */
    public static String getFormatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        // Parsed as a double and then truncated, so "12345.6" counts as 12345; non-numeric text
        // throws NumberFormatException.
        long n = (long) Double.parseDouble(count);
        if (n < 10000) {
            return String.valueOf(n);
        }
        // Truncates to one decimal place in units of ten thousand: 12345 becomes 12 and then 1.2w,
        // 19999 gives 1.9w, and 10000 gives 1.0w.
        return (n / 1000) / 10.0 + "w";
    }

    /**
     * 今天的日期 "yyyy-MM-dd"，固定 10 个字符；TODAY_SIGN_CARD_INDEX_LEFT_DURATION 存的是
     * getCurrentDateStr() + getSystemTimeMillis()，即前 10 位日期，之后是毫秒数。
     */
    public static String getCurrentDateStr() {
        // Uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }
}
