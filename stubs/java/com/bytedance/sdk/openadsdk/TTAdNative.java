/*
 * Stand-in for the Pangle ad SDK (not available here): loads answer on the main thread with plain
 * placeholder ads (a coloured block with the word 广告). A load without an app id or code id fails.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    TTAdNative(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The timeout argument is ignored here and onTimeout is never called, unlike the Pangle SDK,
     * which reports a splash load slower than the timeout through onTimeout.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        MAIN.post(() -> {
            if (!checkSlot(slot, listener::onError)) return;
            listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }

    /** 信息流、插屏与横幅都是模板广告 */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        MAIN.post(() -> {
            if (!checkSlot(slot, listener::onError)) return;
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, slot.expressWidth, slot.expressHeight));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        MAIN.post(() -> {
            if (!checkSlot(slot, listener::onError)) return;
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.rewardAmount));
        });
    }

    private static boolean checkSlot(AdSlot slot, ErrorListener listener) {
        if (TextUtils.isEmpty(TTAdSdk.appId)) {
            listener.onError(40001, "app id not set");
            return false;
        }
        if (TextUtils.isEmpty(slot.codeId)) {
            listener.onError(40004, "code id is empty");
            return false;
        }
        return true;
    }

    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextSize(24);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF3F7FBF);
        return view;
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
