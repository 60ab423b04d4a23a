package com.melsania.kuaishipin.config;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告 SDK 的入口
 */
public class TTAdManagerHolder {

    /**
     * 用广告配置里的 app id 初始化；拿到新的 app id 时再次调用
     */
    public static void init(String appId) {
        TTAdSdk.init(new TTAdConfig.Builder().appId(appId).build());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
