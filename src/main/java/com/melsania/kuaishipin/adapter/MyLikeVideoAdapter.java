/*
 * Shows the user's liked videos, one cover per cell, with a formatted like count and a red or gray
 * heart depending on the item's like flag. The cover uses `originCover` when it is non-empty and
 * falls back to `cover`. Cells only display data and attach no click handling.
 */
package com.melsania.kuaishipin.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.utils.ImageLoaderManager;
import com.melsania.kuaishipin.utils.StringUtils;

public class MyLikeVideoAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {
    public MyLikeVideoAdapter() {
        // The list passed here is null, so rows exist only once data is supplied through the base
        // adapter.
        super(R.layout.my_like_video_item,null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, VideoBean item) {
        SimpleDraweeView img = helper.getView(R.id.img);
        ImageLoaderManager.display(img,TextUtils.isEmpty(item.originCover) ? item.cover : item.originCover);
        TextView collect = helper.getView(R.id.collect);
        ImageView heart = helper.getView(R.id.heart);
        collect.setText(StringUtils.getFormatCount(item.diggCount));
        if (item.digg){
            heart.setImageResource(R.mipmap.icon_heart_red);
        }else {
            heart.setImageResource(R.mipmap.icon_heart_gray);
        }
    }
}
