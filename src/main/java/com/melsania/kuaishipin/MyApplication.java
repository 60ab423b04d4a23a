/*
 * Sets up the process-wide state that the screens share. onCreate resets every static field, then
 * starts MMKV, Fresco, the ad SDK and the IWXAPI object, and registers the activity lifecycle
 * helper. The static members then hold the shared request body, the current user and the in-memory
 * gold balance. They also hold the ad config, which falls back to the copy stored in MMKV under
 * AD_CONFIG, and the sign-in config split into daily gold, sign cards and banner rewards. The
 * getters assume onCreate has run; before that, getCurrentUserId, for example, would throw a
 * NullPointerException on the null userBean.
 */
package com.melsania.kuaishipin;

import android.app.Application;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.melsania.kuaishipin.bean.AdConfig;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.SignConfigBean;
import com.melsania.kuaishipin.bean.UserBean;
import com.melsania.kuaishipin.config.TTAdManagerHolder;
import com.melsania.kuaishipin.update.UpdateHelper;
import com.melsania.kuaishipin.utils.ActivityUtils;
import com.melsania.kuaishipin.utils.DeviceUtil;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.StringUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * The same id is passed when the API object is created and when it is registered, so the two
     * calls always agree.
     */
    private static final String WX_APP_ID = "wx7c4e1d9a35b2f608";

    /**
     * Set to the application in onCreate and used by static helpers that have no context of their
     * own, such as BaseActivity.umengEvent.
     */
    public static Context sContext;
    /**
     * Created and registered in onCreate; null until then.
     */
    public static IWXAPI api;
    /**
     * 已加载、还没放进信息流的广告
     */
    public static List<TTNativeExpressAd> ads;
    /**
     * 已经赚过金币（或不再赚）的视频 awemeId
     */
    public static Map<String, String> hasVideosGold;
    /**
     * 新人红包已领过（或本次已弹过）
     */
    public static boolean newUserRedPacket;
    /**
     * 全局关闭广告
     */
    public static boolean disableAd;

    /**
     * Built once in onCreate and never replaced in this class, so every caller reads and changes
     * this same instance.
     */
    private static RequestBodyBean requestBodyBean;
    private static UserBean userBean;
    /**
     * Held in memory only: onCreate sets it to 0, setUserBean(null) clears it and addGold adds to
     * it.
     */
    private static int gold;
    private static AdConfig adConfig;
    private static int daySignGold;
    private static List<SignConfigBean.IndexSignConfigsBean> indexSignAds;
    private static List<SignConfigBean.IndexSignConfigsBean> bannerAds;

    @Override
    public void onCreate() {
        super.onCreate();
        // 静态字段在这里全部重新赋值（同一进程里可能不止一次创建 Application，如测试）
        sContext = this;
        ads = new ArrayList<>();
        hasVideosGold = new HashMap<>();
        newUserRedPacket = false;
        disableAd = false;
        userBean = new UserBean();
        gold = 0;
        adConfig = null;
        // Passing null leaves daily gold at 0 and both lists empty but not null, so the sign-card
        // getters work before any config arrives.
        setSignConfigsBean(null);

        // Must run before the MMKV reads below and before any static getter that reads MMKV.
        MMKV.initialize(this);
        requestBodyBean = new RequestBodyBean();
        // Gives an empty token rather than null when none was stored.
        requestBodyBean.token = MMKV.defaultMMKV().decodeString("TOKEN", "");
        requestBodyBean.deviceId = DeviceUtil.getMEID(this);
        requestBodyBean.versionName = DeviceUtil.getVersionName(this);

        // 关闭 Fresco 的 native 代码，图片在没有 .so 的环境里也能加载
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build(), null, false);

        // The ad SDK starts with the appId of the first stored entry, or null on a first launch or
        // an empty list; setAppIdAD can call init again later with a fresh id.
        AdConfig stored = MMKV.defaultMMKV().decodeParcelable("AD_CONFIG", AdConfig.class);
        TTAdManagerHolder.init(stored != null && stored.ads != null && stored.ads.size() > 0 ? stored.ads.get(0).appId : null);

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);

        // From here on the helper receives lifecycle callbacks for every activity in the process.
        registerActivityLifecycleCallbacks(ActivityUtils.get());
        UpdateHelper.init(this);
    }

    /**
     * 所有请求共用的请求体（同一个对象，调用方会改它的 param / page）
     */
    public static RequestBodyBean getRequestBodyBean() {
        return requestBodyBean;
    }

    /**
     * 从不返回 null：未登录或退出后是一个空的用户
     */
    public static UserBean getUserBean() {
        return userBean;
    }

    public static void setUserBean(UserBean bean) {
        userBean = bean == null ? new UserBean() : bean;
        // 清掉的用户没有金币
        if (bean == null) {
            gold = 0;
            LiveEventBus.get().with("REFRESH_USER_GOLD").post(null);
        }
    }

    public static String getCurrentUserId() {
        // Returns an empty string instead of null, so the id can go straight into maps, as
        // umengEvent does.
        return userBean.id == null ? "" : userBean.id;
    }

    public static int getGold() {
        return gold;
    }

    public static void setGold(int value) {
        // Unlike addGold and setUserBean(null), this posts no REFRESH_USER_GOLD event, so
        // observers are not told of the change.
        gold = value;
    }

    /**
     * @param add 增加的金币，如 "50" 或 "100.0"
     */
    public static void addGold(String add) {
        // The cast truncates toward zero, so "100.0" adds 100 and "12.9" adds 12; a null or
        // non-numeric string throws before gold changes and no event is posted.
        gold += (int) Double.parseDouble(add);
        LiveEventBus.get().with("REFRESH_USER_GOLD").post(null);
    }

    public static void setAdConfig(AdConfig config) {
        // Null makes getAdConfig fall back to the copy stored in MMKV again.
        adConfig = config;
    }

    public static void setAppIdAD(String appId) {
        TTAdManagerHolder.init(appId);
    }

    /**
     * 这次启动拿到的广告配置，还没拿到时用上次存下的
     */
    private static AdConfig getAdConfig() {
        // While nothing is set in memory this reads MMKV on every call, and the result may still
        // be null.
        return adConfig != null ? adConfig : MMKV.defaultMMKV().decodeParcelable("AD_CONFIG", AdConfig.class);
    }

    /**
     * @param type 0 开屏 1 信息流 2 激励视频 3 模板插屏 5 底部横幅
     * @return 广告位 id，没有配置时为 null
     */
    public static String getAdIdFromType(int type) {
        AdConfig config = getAdConfig();
        if (config == null || config.ads == null) return null;
        for (AdConfig.AdsBean bean : config.ads) {
            // The first entry of the matching type wins; later entries of the same type are
            // ignored.
            if (bean.type == type) return bean.codeId;
        }
        return null;
    }

    public static void setSignConfigsBean(SignConfigBean bean) {
        // Everything is reset first, so a new config replaces the old one; the lists are new
        // objects, so lists that callers got earlier no longer reflect the config.
        daySignGold = 0;
        indexSignAds = new ArrayList<>();
        bannerAds = new ArrayList<>();
        if (bean == null || bean.indexSignConfigs == null) return;
        for (SignConfigBean.IndexSignConfigsBean config : bean.indexSignConfigs) {
            if (config.type == 1) {
                // If several type-1 entries arrive, the gold of the last one is kept; entries of
                // any other type are dropped.
                daySignGold = config.gold;
            } else if (config.type == 2) {
                indexSignAds.add(config);
            } else if (config.type == 3) {
                bannerAds.add(config);
            }
        }
    }

    /**
     * 今天的每日签到金币，没有时为 0
     */
    public static int getDaySignGold() {
        return daySignGold;
    }

    /**
     * 今天剩下的签到卡，领取一张就移除第一个
     */
    public static List<SignConfigBean.IndexSignConfigsBean> getIndexSignAds() {
        // Returns the live list, so removals by callers change what getTodaySignCardIndexGold and
        // getTodaySignCardLeftDuration see.
        return indexSignAds;
    }

    /**
     * 今天剩下的横幅奖励，领取一个就移除第一个
     */
    public static List<SignConfigBean.IndexSignConfigsBean> getBannerAds() {
        return bannerAds;
    }

    /**
     * 下一张签到卡的金币，没有时为 0
     */
    public static int getTodaySignCardIndexGold() {
        return indexSignAds.isEmpty() ? 0 : indexSignAds.get(0).gold;
    }

    /**
     * 下一张签到卡还要等的毫秒数：今天领过一张则从那时算起，否则是它的全部时长；没有签到卡时为 -1
     */
    public static long getTodaySignCardLeftDuration() {
        if (indexSignAds.isEmpty()) return -1;
        long duration = indexSignAds.get(0).duration;
        // 存的是 "yyyy-MM-dd" + 上次领取时的毫秒数
        String last = MMKV.defaultMMKV().decodeString("TODAY_SIGN_CARD_INDEX_LEFT_DURATION", "");
        String today = StringUtils.getCurrentDateStr();
        if (last.startsWith(today)) {
            // With a 600000 ms card and a stamp from 200000 ms ago today, this returns 400000, and
            // it stays at 0 once more than 600000 ms have passed; a stamp from an earlier day
            // fails the prefix check, so the full duration is returned.
            long passed = StringUtils.getSystemTimeMillis() - Long.parseLong(last.substring(today.length()));
            return Math.max(0, duration - passed);
        }
        return duration;
    }
}
