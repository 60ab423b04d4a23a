/*
 * Income and expense history: gold records with a type code, amount and time, plus cash-out orders
 * with amount and time.
 */
package com.melsania.kuaishipin.bean;

import java.util.List;

/**
 * 收支明细：金币记录和提现记录
 */
public class ConvertMoneyBean {
    public List<GoldRecordsBean> goldRecords;
    public List<TordersBean> torders;

    public static class GoldRecordsBean {
        /**
         * 1 看视频 2 新人红包 3 签到 4 签到卡 5 幸运奖励 6 激励视频
         */
        public int type;
        public String amount;
        public String createTime;

        /**
         * Maps the type codes 1 to 6 to display labels, so type 3 gets the sign-in reward label;
         * any other code, such as 7 or 0, gets the generic gold reward label.
         */
        public String convertGoldType() {
            switch (type) {
                case 1:
                    return "看视频奖励";
                case 2:
                    return "新人红包";
                case 3:
                    return "签到奖励";
                case 4:
                    return "签到卡奖励";
                case 5:
                    return "幸运奖励";
                case 6:
                    return "激励视频奖励";
                default:
                    return "金币奖励";
            }
        }
    }

    public static class TordersBean {
        public String money;
        public String createTime;
    }
}
