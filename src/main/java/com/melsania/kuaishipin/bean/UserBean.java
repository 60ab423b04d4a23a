/*
 * User profile fields: ids, name, avatar, signature, login and red packet flags, gold, follow and
 * like counts, and today's sign-in state.
 */
package com.melsania.kuaishipin.bean;

/**
 * 用户信息，也用作视频作者和 UP 主
 */
public class UserBean {
    public String id;
    public String uid;
    public String nickname;
    public String avatar;
    public String signature;
    public boolean hasLogin;
    public boolean newUserRedPacket;
    public int goldAmount;
    public long followerCount;
    public long followingCount;
    public long totalFavorited;
    public UserSignModel userSignModel;

    public static class UserSignModel {
        /**
         * 今天是否已签到
         */
        public boolean haveSign;
    }
}
