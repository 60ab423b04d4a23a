/*
 * Shows gold income records, one row each, with the record's converted type label, its creation
 * time and its amount prefixed with "+" (for example amount 50 shows "+50").
 */
package com.melsania.kuaishipin.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.ConvertMoneyBean;

import java.util.ArrayList;

public class ConvertMoneyAdapter extends BaseQuickAdapter<ConvertMoneyBean.GoldRecordsBean, BaseViewHolder> {
    public ConvertMoneyAdapter() {
        super(R.layout.item_conver_money_view,new ArrayList());
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper,ConvertMoneyBean.GoldRecordsBean bean) {
        helper.setText(R.id.type,bean.convertGoldType());
        helper.setText(R.id.content,bean.createTime);
        helper.setText(R.id.value,"+" + bean.amount);
    }
}
