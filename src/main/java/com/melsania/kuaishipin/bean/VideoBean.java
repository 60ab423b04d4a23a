/*
 * Data for one entry of the video feed, as parsed from JSON; videoType marks entries that carry an
 * ad instead of a video, and that ad object is kept out of serialization.
 */
package com.melsania.kuaishipin.bean;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class VideoBean {
    public String awemeId;
    public String url;
    public String cover;
    public String originCover;
    public String descend;
    public String diggCount;
    public String commentCount;
    public boolean digg;
    /**
     * 1 低俗，其他正常
     */
    public int type;
    /**
     * 2 为信息流广告位，其他为视频
     */
    public int videoType;
    public UserBean user;
    /**
     * 广告位上展示的广告，不参与序列化
     */
    public transient TTNativeExpressAd ad;
}
