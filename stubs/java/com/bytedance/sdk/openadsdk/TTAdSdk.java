/* Stand-in for the Pangle (穿山甲) ad SDK (not available here): no real ads, only placeholders. */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

    static String appId;
    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * 再次调用即换成新的 app id；没有 app id 时所有加载都报错。
     */
    public static void init(TTAdConfig config) {
        appId = config.appId;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
