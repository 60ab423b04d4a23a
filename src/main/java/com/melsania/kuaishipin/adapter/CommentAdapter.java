/*
 * Shows a list of comments, each with its author's avatar, nickname, text and a like counter whose
 * icon depends on whether the viewer liked it. `convert` binds every row from its `CommentBean`.
 * The click listener changes only the bean and the row's view: it flips the like flag, adds or
 * takes one from the count and swaps the icon. The bean therefore holds the like state that later
 * rebinds show.
 */
package com.melsania.kuaishipin.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.CommentBean;
import com.melsania.kuaishipin.utils.ImageLoaderManager;
import com.melsania.kuaishipin.utils.StringUtils;

import java.util.ArrayList;

/**
 * Starts with an empty mutable list, so rows appear only after data is set or added through the
 * base adapter.
 */
public class CommentAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {
    public CommentAdapter() {
        super(R.layout.item_commen_view,new ArrayList<>());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommentBean item) {
        ImageLoaderManager.display(helper.getView(R.id.avatar),item.avatar);
        helper.setText(R.id.name,item.nickname);
        helper.setText(R.id.content,item.text);
        TextView collect = helper.getView(R.id.like);
        // A null or empty diggCount shows as "0". Like the click handler, this shows the formatted
        // value.
        collect.setText(StringUtils.getFormatCount(item.diggCount));
        if (item.digg){
            Drawable drawable=mContext.getResources().getDrawable(R.mipmap.icon_like_s);
            // `setCompoundDrawables` draws with the drawable's own bounds, so the bounds are set
            // to its minimum size first or the icon would have no area.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collect.setCompoundDrawables(null,drawable,null,null);
        }else {
            Drawable drawable=mContext.getResources().getDrawable(R.mipmap.icon_like_n);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collect.setCompoundDrawables(null,drawable,null,null);
        }
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by the adapter position at click time rather than captured
                // at bind time, so a recycled holder always changes the row it shows now.
                CommentBean bean = getItem(helper.getAdapterPosition());
                boolean digg = !bean.digg;
                bean.digg = digg;
                // An empty count becomes "0" before parsing, so `parseLong` gets a number, for
                // example "" liked becomes "1"; the string must hold a decimal integer.
                if (TextUtils.isEmpty(bean.diggCount)) bean.diggCount = "0";
                TextView view = (TextView) getViewByPosition(helper.getAdapterPosition(),R.id.like);
                if (digg) {
                    // Unliking subtracts one, so a count of "12" becomes "13" when liked and back
                    // to "12" when unliked.
                    bean.diggCount = "" + (Long.parseLong(bean.diggCount) + 1);
                view.setText(StringUtils.getFormatCount(bean.diggCount));
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_like_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    view.setCompoundDrawables(null, drawable, null, null);
            }
            else {
                bean.diggCount = "" + (Long.parseLong(bean.diggCount) - 1);
                view.setText(StringUtils.getFormatCount(bean.diggCount));
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_like_n);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    view.setCompoundDrawables(null, drawable, null, null);
            }
            }
        });
    }

}
