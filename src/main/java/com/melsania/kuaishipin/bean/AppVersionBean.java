/*
 * Update check response: a flag for a new version, plus its text, download link and type.
 */
package com.melsania.kuaishipin.bean;

public class AppVersionBean {
    /**
     * 是否有新版本
     */
    public boolean update;
    public AppVersion appVersion;

    public static class AppVersion {
        public String presentation;
        public String downloadUrl;
        /**
         * "1" 强制更新
         */
        public String type;
    }
}
