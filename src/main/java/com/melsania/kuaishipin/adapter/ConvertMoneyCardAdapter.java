/*
 * Shows withdrawal orders in the same row layout as gold records, with a fixed "微信提现" type label,
 * the creation time and the money value exactly as stored, with no sign added.
 */
package com.melsania.kuaishipin.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.ConvertMoneyBean;

import java.util.ArrayList;

public class ConvertMoneyCardAdapter extends BaseQuickAdapter<ConvertMoneyBean.TordersBean, BaseViewHolder> {
    public ConvertMoneyCardAdapter() {
        super(R.layout.item_conver_money_view,new ArrayList());
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper,ConvertMoneyBean.TordersBean bean) {
        helper.setText(R.id.content,bean.createTime);
        helper.setText(R.id.type,"微信提现");
        helper.setText(R.id.value,bean.money);
    }
}
