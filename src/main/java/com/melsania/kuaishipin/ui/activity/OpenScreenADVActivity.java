/*
 * Shows a full-screen splash ad before the main screen. initId creates the ad loader and finds the
 * container, and initData then requests the ad with a 3000 ms timeout. A load error, a timeout, a
 * skip, the end of the countdown, or having no place to show the ad view all lead to
 * goToMainActivity. goToMainActivity starts MainActivity, detaches the ad view and finishes this
 * screen.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.config.TTAdManagerHolder;

/**
 * 开屏广告
 */
public class OpenScreenADVActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, OpenScreenADVActivity.class));
    }

    private FrameLayout mSplashContainer;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_open_screen_adv;
    }

    @Override
    protected void initId() {
        // The fullscreen flag is set before the layout is used, so the splash covers the status
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        mSplashContainer = findViewById(R.id.splash_adv);
    }

    @Override
    protected void initViewAndEvents() {

    }

    @Override
    protected void initData() {
        loadSplashAd();
    }

    private void loadSplashAd() {
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(MyApplication.getAdIdFromType(0))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The final argument is the load timeout in milliseconds; if it passes with no ad,
        // onTimeout leads to the main screen.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @MainThread
            @Override
            public void onError(int errCode, String message) {
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onTimeout() {
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is attached only while the container exists and the activity is not
                // finishing; otherwise the app moves straight to the main screen.
                if (view != null && mSplashContainer != null && !OpenScreenADVActivity.this.isFinishing()) {
                    // Any earlier view is cleared so the container holds only this splash view.
                    mSplashContainer.removeAllViews();
                    //把SplashView添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onAdSkip() {
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity();
                    }
                });
                // A download listener is registered only for interaction type 4; its hasShow flag
                // flips once, on the first active-download callback.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * The main screen is started before finish, so there is no gap with no activity shown, and
     * clearing the container detaches the ad view first.
     */
    private void goToMainActivity() {
        MainActivity.start(this);
        mSplashContainer.removeAllViews();
        finish();
    }
}
