/*
 * A base fragment that loads ads, merges videos and handles sign-in gold for the home and profile
 * pages. Template and bottom banner ads load through the ad SDK and go to overridable callbacks;
 * the banner callback swaps the rendered view into the remembered container. requestDataWithAppAds
 * keeps a video list pending, initAppAds loads feed ads into MyApplication.ads, and its callback
 * takes the pending list and calls either appAdsCallBack or videoWithAdCallBack(false). The sign
 * helpers send requests on the shared request body, and getIndexSignConfig stores the new config
 * in MyApplication before calling refreshIndexSignConfig. mTTAdNative is never assigned here, so a
 * subclass must set it before any ad call.
 */
package com.melsania.kuaishipin.base;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.SignConfigBean;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.DialogBean;
import com.melsania.kuaishipin.utils.DialogUtils;
import com.melsania.kuaishipin.utils.Logger;
import com.melsania.kuaishipin.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页与我的页共用：广告（模板、底部横幅、激励视频、信息流广告位）、签到金币与观看上报
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected TTAdNative mTTAdNative;
    /**
     * 最近加载的模板广告，供弹窗和广告位使用
     */
    protected TTNativeExpressAd mTTAd;
    protected List<VideoBean> mVideoList = new ArrayList<>();
    /**
     * Holds the dialog from the latest justShowGoldDialog call; each call replaces it.
     */
    protected DialogUtils dialog;

    /**
     * Set by loadBottomBannerAd and read when its ads arrive.
     */
    private FrameLayout mBannerContainer;
    /**
     * requestDataWithAppAds 等广告加载完再并入的视频
     */
    private List<VideoBean> mPendingVideos;

    protected void onUmengEvent(String event, Map<String, String> map) {
        BaseActivity.umengEvent(event, map);
    }

    /**
     * 模板广告，宽度同容器
     */
    protected void loadExpressAd(FrameLayout container) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The width is converted from pixels to dp: a 1080 px container at density 3 gives 360 dp;
        // before layout the width is 0, so the screen width is used instead.
        loadExpressAd(container, (container.getWidth() > 0 ? container.getWidth() : dm.widthPixels) / dm.density, 0);
    }

    /**
     * 加载模板广告（宽高 dp，高为 0 时自适应），结果到 nativeExpressAdCallBack，由子类或弹窗放进容器
     */
    protected void loadExpressAd(FrameLayout container, float width, float height) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(MyApplication.getAdIdFromType(3))
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, height)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new ExpressListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                nativeExpressAdCallBack(ads);
            }
        });
    }

    /**
     * 记下第一个广告为 mTTAd
     */
    protected void nativeExpressAdCallBack(List<TTNativeExpressAd> ads) {
        // Replaces any earlier mTTAd; only the first of the loaded ads is kept.
        mTTAd = ads.get(0);
    }

    /**
     * 底部横幅，结果到 loadBottomBannerAdCallBack
     */
    protected void loadBottomBannerAd(String codeId, FrameLayout container) {
        mBannerContainer = container;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The screen width in dp, for example 1080 px at density 3 gives 360 dp.
        float width = dm.widthPixels / dm.density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, width * 90 / 600)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new ExpressListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                loadBottomBannerAdCallBack(ads);
            }
        });
    }

    /**
     * 渲染成功后横幅替换容器里的旧横幅（由子类 render）
     */
    protected void loadBottomBannerAdCallBack(List<TTNativeExpressAd> ads) {
        // Copied into a local so that a later loadBottomBannerAd call with another container does
        // not redirect where this ad renders.
        FrameLayout container = mBannerContainer;
        ads.get(0).setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.d(TAG, "render failed %d: %s", code, msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 布局放在容器里的关闭按钮留在最上面
                container.removeViews(0, container.getChildCount() - 1);
                container.addView(view, 0);
            }
        });
    }

    /**
     * Load errors are only logged; the success callbacks never run on failure, so callers get no
     * signal.
     */
    private abstract static class ExpressListener implements TTAdNative.NativeExpressAdListener {
        @Override
        public void onError(int code, String message) {
            Logger.d(TAG, "express ad error %d: %s", code, message);
        }
    }

    /**
     * 看激励视频，关闭后回调 completeRewardVideoAdCallBack：multiple[0] 为奖励倍数，没看完为 -1
     */
    protected void loadRewardVideoAd(String codeId, int orientation) {
        BaseActivity.rewardVideo(getActivity(), mTTAdNative, codeId, orientation,
                multiple -> completeRewardVideoAdCallBack(new double[]{multiple}));
    }

    protected void completeRewardVideoAdCallBack(double[] multiple) {
        Logger.d(TAG, "reward video closed, multiple %s", multiple[0]);
    }

    /**
     * 先加载信息流广告，再由 appAdsCallBack(videos) 并入；广告加载失败则 videoWithAdCallBack(false)，视频不并入
     */
    protected void requestDataWithAppAds(List<VideoBean> videos) {
        // A second call before the ads arrive replaces the pending list, so only the newest list
        // is passed on.
        mPendingVideos = videos;
        initAppAds();
    }

    /**
     * 加载信息流广告放进 MyApplication.ads（广告位取用完时也调用）
     */
    protected void initAppAds() {
        BaseActivity.feedAds(mTTAdNative, count -> {
            List<VideoBean> videos = mPendingVideos;
            // Calls made without a pending list, such as refills of the ad pool, only fill
            // MyApplication.ads.
            if (videos == null) return;
            // Cleared before the callbacks, so a callback that calls initAppAds again does not
            // merge the same videos twice.
            mPendingVideos = null;
            if (count < 0) {
                videoWithAdCallBack(false);
            } else {
                appAdsCallBack(videos);
            }
        });
    }

    protected void appAdsCallBack(List<VideoBean> videoBeans) {
        Logger.d(TAG, "feed ads ready: %d, videos: %d", MyApplication.ads.size(), videoBeans.size());
    }

    protected void videoWithAdCallBack(boolean success) {
        Logger.d(TAG, "videos with ads merged: %s", success);
    }

    protected void formatVideoBeans(List<VideoBean> videoBeans) {
        BaseActivity.appendVideos(mVideoList, videoBeans);
    }

    /**
     * 并入已排好广告位的列表（如启动页缓存的首页）；关闭广告时去掉其中的广告位
     */
    protected void formatVideoBeansDeleteAd(List<VideoBean> videoBeans) {
        for (VideoBean video : videoBeans) {
            // Videos are always kept, but ad cells are kept only while ads are enabled; unlike
            // formatVideoBeans, no new cells are inserted.
            if (video.videoType != 2 || !MyApplication.disableAd) {
                mVideoList.add(video);
            }
        }
    }

    protected void uploadWatchVideo(Map<String, Object> map) {
        BaseActivity.watchVideo(map);
    }

    /**
     * 签到类金币（每日签到、签到卡、横幅奖励）：param 为 gold、goldType、multiple、userId
     */
    protected void requestAddSignGold(Map<String, Object> map) {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        // Overwrites param on the shared body that every request uses.
        bean.param = map;
        HttpOkHttp.getInstance().requestPostSecret("gold/addSignGold", StringUtils.toJson(bean), new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String data) {
            }

            @Override
            public void requestFailure(String errorMsg) {
                Logger.d(TAG, "addSignGold failed: %s", errorMsg);
            }
        });
    }

    /**
     * 重新取签到配置，存进 MyApplication 后 refreshIndexSignConfig
     */
    protected void getIndexSignConfig() {
        RequestBodyBean bean = MyApplication.getRequestBodyBean();
        // An empty param keeps whatever the last request left on the shared body from being sent.
        bean.param = new HashMap<>();
        HttpOkHttp.getInstance().requestPost("indexSign/getIndexSignConfig", StringUtils.toJson(bean), new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String json) {
                HttpResultDTO<SignConfigBean> resultDTO = new Gson().fromJson(json, new TypeToken<HttpResultDTO<SignConfigBean>>() {
                }.getType());
                // A response without data clears the config to zero daily gold and empty lists.
                MyApplication.setSignConfigsBean(resultDTO.data);
                refreshIndexSignConfig();
            }

            @Override
            public void requestFailure(String errorMsg) {
                Logger.d(TAG, "getIndexSignConfig failed: %s", errorMsg);
            }
        });
    }

    protected void refreshIndexSignConfig() {
        Logger.d(TAG, "sign cards: %d, banner rewards: %d", MyApplication.getIndexSignAds().size(), MyApplication.getBannerAds().size());
    }

    /**
     * 只展示得到的金币，不带翻倍按钮
     */
    protected void justShowGoldDialog(String gold) {
        DialogBean dialogBean = new DialogBean();
        // adType 5 隐藏“看视频翻倍”
        dialogBean.showSignDialog(getActivity(), 13, gold, 5, mTTAd, null, null);
        dialog = new DialogUtils(dialogBean);
        dialog.show();
    }

    /**
     * 渐隐后 GONE（透明度复原，下次显示仍可见）
     */
    protected void fadeOut(View view) {
        // The alpha is set to 1 first, so the fade always starts from fully visible, even after an
        // interrupted fade.
        view.setAlpha(1f);
        view.animate().alpha(0f).setDuration(1500).withEndAction(() -> {
            view.setVisibility(View.GONE);
            // The alpha is restored after hiding, so setting VISIBLE later shows the view at full
            // opacity.
            view.setAlpha(1f);
        });
    }
}
