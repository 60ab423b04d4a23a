/*
 * Global switch from the server for turning ads off.
 */
package com.melsania.kuaishipin.bean;

public class GlobalConfigBean {
    /**
     * 全局关闭广告
     */
    public boolean disableAd;
}
