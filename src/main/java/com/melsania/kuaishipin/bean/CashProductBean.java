/*
 * A list of cash-out products with name, description, gold price and the two flags that decide
 * whether an item can be redeemed and whether a video is required.
 */
package com.melsania.kuaishipin.bean;

import java.util.List;

public class CashProductBean {
    public List<CashProductsBean> cashProducts;

    public static class CashProductsBean {
        public String id;
        public String name;
        public String specification;
        public String describe;
        public int goldprice;
        /**
         * true 表示可以兑换
         */
        public boolean disable;
        /**
         * 1 需要看视频
         */
        public int productTpye;
    }
}
