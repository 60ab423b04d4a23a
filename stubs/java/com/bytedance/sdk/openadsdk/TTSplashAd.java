/*
 * Stand-in for the Pangle ad SDK (not available here): a placeholder splash. Once its view is on
 * screen it reports onAdShow and ends by itself after 3 s (onAdTimeOver); a tap skips it.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd {

    private static final long SHOW_TIME = 3000;

    private final View view;
    private AdInteractionListener listener;

    private final Runnable timeOver = () -> listener.onAdTimeOver();
    private final Runnable show = this::show;

    TTSplashAd(Context context) {
        view = TTAdNative.placeholder(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap anywhere on the view ends the splash as onAdSkip and nothing here calls
        // onAdClicked, while the SDK's splash reports a tap on the ad through onAdClicked and
        // skips only through its skip control.
        view.setOnClickListener(v -> {
            TTAdNative.MAIN.removeCallbacks(timeOver);
            listener.onAdSkip();
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // 监听器在加入容器之后才设置，故延后一拍
                TTAdNative.MAIN.post(show);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                TTAdNative.MAIN.removeCallbacks(show);
                TTAdNative.MAIN.removeCallbacks(timeOver);
            }
        });
    }

    private void show() {
        if (listener == null) return;
        listener.onAdShow(view, getInteractionType());
        TTAdNative.MAIN.postDelayed(timeOver, SHOW_TIME);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** 3 落地页；占位广告不会是 4（下载类） */
    public int getInteractionType() {
        return 3;
    }

    /** 占位广告不下载任何东西，监听器不会被调用 */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
