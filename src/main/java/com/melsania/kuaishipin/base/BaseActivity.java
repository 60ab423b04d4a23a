/*
 * A template for activities plus ad and reporting helpers shared with BaseFragment. onCreate sets
 * the layout, wires the optional back button and then calls the three init hooks in order. Both
 * the reward video and feed ad paths load through the ad SDK and report to the AdResult callback,
 * with -1 meaning failure or no reward. Loaded feed ads go into the shared MyApplication.ads pool,
 * and appendVideos inserts placeholder ad cells (videoType 2) into video lists for them.
 * umengEvent and watchVideo attach the device and user id, or the shared request body, before
 * sending.
 */
package com.melsania.kuaishipin.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.DeviceUtil;
import com.melsania.kuaishipin.utils.Logger;
import com.melsania.kuaishipin.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 页面模板：setContentView(getContentViewLayoutId()) 之后依次 initId、initViewAndEvents、initData；
 * 布局里有 back 就点它关闭，有 title 就由 setTitle 填写。
 * 也放着 BaseFragment 共用的广告与上报代码（包内静态方法）。
 */
public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    /**
     * 看完激励视频的奖励：金币翻倍
     */
    static final int REWARD_MULTIPLE = 2;
    /**
     * 信息流每次加载的广告数
     */
    private static final int FEED_AD_COUNT = 3;
    /**
     * 信息流里每隔几个视频插入一个广告位
     */
    private static final int FEED_AD_INTERVAL = 4;

    protected Context mContext;
    /**
     * Never assigned in this class; a subclass must set it before calling loadRewardVideoAd or
     * initAppAds, which pass it to the ad SDK.
     */
    protected TTAdNative mTTAdNative;
    /**
     * Filled by formatVideoBeans; entries with videoType 2 are ad cells, not videos.
     */
    protected List<VideoBean> mVideoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the lookups below, so back and title are found only if the
        // subclass layout contains them.
        setContentView(getContentViewLayoutId());
        mContext = this;
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        // The hooks run after mContext is set, in this fixed order.
        initId();
        initViewAndEvents();
        initData();
    }

    protected abstract int getContentViewLayoutId();

    protected abstract void initId();

    protected abstract void initViewAndEvents();

    protected abstract void initData();

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The super call still sets the window title; the layout's title view is filled as well
        // when there is one.
        TextView titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void onUmengEvent(String event, Map<String, String> map) {
        umengEvent(event, map);
    }

    protected boolean hasPermission(String[] permissions) {
        // An empty array passes; the loop stops at the first permission that is not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 看激励视频，拿到奖励后回调 completeRewardVideoAdCallBack；中途关闭则什么也不做
     */
    protected void loadRewardVideoAd(String codeId, int orientation) {
        rewardVideo(this, mTTAdNative, codeId, orientation, multiple -> {
            // Here -1 covers both a load error and a close without a verified reward.
            if (multiple != -1) completeRewardVideoAdCallBack();
        });
    }

    protected void completeRewardVideoAdCallBack() {
        Logger.d(TAG, "reward video watched");
    }

    /**
     * 加载信息流广告放进 MyApplication.ads：成功 appAdsCallBack，失败 videoWithAdCallBack
     */
    protected void initAppAds() {
        // Any count of zero or more counts as success, including a load that returned no ads.
        feedAds(mTTAdNative, count -> {
            if (count < 0) {
                videoWithAdCallBack();
            } else {
                appAdsCallBack();
            }
        });
    }

    protected void appAdsCallBack() {
        Logger.d(TAG, "feed ads ready: %d", MyApplication.ads.size());
    }

    /**
     * 广告没加载到：mVideoList 里的广告位没有广告可放，去掉它们
     */
    protected void videoWithAdCallBack() {
        // Removing through the iterator avoids a ConcurrentModificationException while deleting
        // inside the loop.
        Iterator<VideoBean> it = mVideoList.iterator();
        while (it.hasNext()) {
            if (it.next().videoType == 2) it.remove();
        }
    }

    protected void formatVideoBeans(List<VideoBean> videoBeans) {
        appendVideos(mVideoList, videoBeans);
    }

    protected void uploadWatchVideo(Map<String, Object> map) {
        watchVideo(map);
    }

    // 以下为 BaseActivity 与 BaseFragment 共用

    interface AdResult {
        /**
         * @param value 信息流：加载到的广告数；激励视频：奖励数额（倍数）。失败或没拿到奖励为 -1
         */
        void done(int value);
    }

    /**
     * 友盟事件，带上设备与用户 id
     */
    static void umengEvent(String event, Map<String, String> map) {
        // A null map is replaced, but a given map is changed in place, so it must be mutable and
        // the caller sees the two added keys afterwards.
        if (map == null) map = new HashMap<>();
        map.put("device_id", DeviceUtil.getMEID(MyApplication.sContext));
        map.put("user_id", MyApplication.getCurrentUserId());
        MobclickAgent.onEvent(MyApplication.sContext, event, map);
    }

    static void rewardVideo(Activity activity, TTAdNative adNative, String codeId, int orientation, AdResult result) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setRewardAmount(REWARD_MULTIPLE)
                .setOrientation(orientation)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(TAG, "reward video error %d: %s", code, message);
                result.done(-1);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A one-element array is used because the anonymous listener can only capture
                // effectively final locals; it stays -1 unless a verified reward arrives.
                int[] reward = {-1};
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount) {
                        if (rewardVerify) reward[0] = rewardAmount;
                    }

                    @Override
                    public void onAdClose() {
                        // The result goes out only when the ad closes, never on verification
                        // alone, so the caller acts after the user has left the ad.
                        result.done(reward[0]);
                    }
                });
                ad.showRewardVideoAd(activity);
            }
        });
    }

    static void feedAds(TTAdNative adNative, AdResult result) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(MyApplication.getAdIdFromType(1))
                .setSupportDeepLink(true)
                .setAdCount(FEED_AD_COUNT)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(TAG, "feed ads error %d: %s", code, message);
                result.done(-1);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Loaded ads are added to the shared pool; unused ads already in it are kept.
                MyApplication.ads.addAll(ads);
                result.done(ads.size());
            }
        });
    }

    /**
     * 视频接到 list 后面，每 FEED_AD_INTERVAL 个视频之后插一个广告位（videoType 2），关闭广告时不插
     */
    static void appendVideos(List<VideoBean> list, List<VideoBean> videos) {
        int interval = MyApplication.disableAd ? 0 : FEED_AD_INTERVAL;
        // 接着上一页数：list 末尾已有几个视频没隔广告
        int count = 0;
        // Counts the videos after the last ad cell, so the spacing continues across pages: with
        // one video after the last cell, the next cell comes after three more videos.
        for (int i = list.size() - 1; i >= 0 && list.get(i).videoType != 2; i--) {
            count++;
        }
        for (VideoBean video : videos) {
            list.add(video);
            // With interval 4 and an empty list, five videos give v1 to v4, then an ad cell, then
            // v5, which leaves count at 1.
            if (interval > 0 && ++count >= interval) {
                VideoBean adCell = new VideoBean();
                adCell.videoType = 2;
                // 每个广告位自己的 id，赚金币的记录（hasVideosGold）按它区分
                adCell.awemeId = "ad_" + list.size();
                list.add(adCell);
                count = 0;
            }
        }
    }

    static void watchVideo(Map<String, Object> map) {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        // Overwrites param on the shared body that every request uses; the body is converted to a
        // string at the moment of the call.
        bean.param = map;
        HttpOkHttp.getInstance().requestPost("video/watchVideo", StringUtils.toJson(bean), new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String data) {
            }

            @Override
            public void requestFailure(String errorMsg) {
                Logger.d(TAG, "watchVideo failed: %s", errorMsg);
            }
        });
    }
}
