/*
 * Stand-in for the Pangle ad SDK (not available here): a placeholder template ad as wide as its
 * container and as high as asked (a whole page for feed ads). render() reports its view as
 * rendered; as a feed video it "plays" while its view is attached to a window (start, then
 * continue after each pause), pauses when detached and completes after 5 s attached.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {

    private static final long VIDEO_TIME = 5000;

    private final TextView view;
    private final float width, height;
    private ExpressAdInteractionListener interactionListener;
    private ExpressVideoAdListener videoListener;
    private boolean started, completed;

    private final Runnable complete = () -> {
        completed = true;
        if (videoListener != null) videoListener.onVideoAdComplete();
    };

    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = width > 0 && height == 0 ? width * 9 / 16 : height;
        float density = context.getResources().getDisplayMetrics().density;
        view = TTAdNative.placeholder(context);
        // 占位广告横向铺满容器（不超出它），高度按所求；没给尺寸时（信息流）整页铺满
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                width > 0 ? (int) (this.height * density) : ViewGroup.LayoutParams.MATCH_PARENT));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (videoListener == null) return;
                completed = false;
                if (started) {
                    videoListener.onVideoAdContinuePlay();
                } else {
                    started = true;
                    videoListener.onVideoAdStartPlay();
                }
                TTAdNative.MAIN.postDelayed(complete, VIDEO_TIME);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                TTAdNative.MAIN.removeCallbacks(complete);
                if (videoListener != null && !completed) videoListener.onVideoAdPaused();
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    /** 渲染即成功；视图先从旧容器（如已关闭的对话框）取下，好放进新容器 */
    public void render() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // In this stub onAdShow, onAdClicked and onRenderFail are never called, unlike the Pangle
        // SDK, which reports shows and clicks through them.
        if (interactionListener != null) interactionListener.onRenderSuccess(view, width, height);
    }

    public void destroy() {
        videoListener = null;
        interactionListener = null;
        TTAdNative.MAIN.removeCallbacks(complete);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * In this stub onVideoLoad, onProgressUpdate, onVideoError and onClickRetry are never called;
     * only start, pause, continue and complete are reported.
     */
    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoListener = listener;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
