/*
 * Response data with the gold earned, given as text.
 */
package com.melsania.kuaishipin.bean;

public class AddWatchGoldBean {
    /**
     * 本次获得的金币
     */
    public String gold;
}
