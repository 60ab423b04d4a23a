/*
 * Sign-in config, a list of entries each with a type, a gold amount and a waiting time.
 */
package com.melsania.kuaishipin.bean;

import java.util.List;

/**
 * 签到配置：每日签到、首页签到卡和横幅奖励，都是当天还可以领取的
 */
public class SignConfigBean {
    public List<IndexSignConfigsBean> indexSignConfigs;

    public static class IndexSignConfigsBean {
        /**
         * 1 每日签到 2 签到卡 3 横幅奖励
         */
        public int type;
        public int gold;
        /**
         * 签到卡：上一张领取后要等待的毫秒数
         */
        public long duration;
    }
}
