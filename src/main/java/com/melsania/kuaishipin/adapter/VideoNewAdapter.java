/*
 * Binds video rows through a BaseQuickAdapter, which owns the item list and starts it empty. Click
 * handlers do not hold the bound item; each one re-reads the bean through
 * getItem(helper.getAdapterPosition()) when tapped, so it acts on whatever item the holder shows
 * at that moment. convert queues each row's video URL for preloading, and onViewDetachedFromWindow
 * removes it by the same URL when the row leaves the window. A like tap toggles the bean, redraws
 * the heart and count on the row found by position, and posts the new state via collectVideo.
 */
package com.melsania.kuaishipin.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.dialog.BottomDialog;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.ui.activity.UpPageActivity;
import com.melsania.kuaishipin.ui.activity.VideoListShowActivity;
import com.melsania.kuaishipin.utils.ImageLoaderManager;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.T;
import com.melsania.kuaishipin.utils.cache.PreloadManager;
import com.melsania.kuaishipin.widget.VideoContainerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoNewAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {
    /**
     * Source tag checked against VideoListShowActivity.UP_PAGE when the avatar is tapped; null
     * takes the normal path.
     */
    private String from;

    public void setVideoFrom(String from) {
        this.from = from;
    }

    public VideoNewAdapter() {
        // Rows use item_new_video, and the list starts empty instead of null.
        super(R.layout.item_new_video, new ArrayList<>());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        VideoBean videoBean = getItem(holder.getAdapterPosition());
        // the position may no longer be valid once the data has changed
        if (videoBean != null) {
            // Removal passes the same undecoded url that convert queued, so both calls refer to
            // the same string.
            PreloadManager.getInstance(mContext).removePreloadTask(videoBean.url);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, VideoBean item) {
        VideoContainerView videoContainerView = helper.getView(R.id.video);
        TextView info = videoContainerView.findViewById(R.id.info);
        // Type 1 gets one suffix, every other type the other.
        info.setText("点击可复制:" + item.awemeId + (item.type == 1 ? "    低俗" : "    正常"));
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                // The id is read at tap time from the holder's current position, not from the item
                // passed to convert.
                ClipData mClipData = ClipData.newPlainText("Label", getItem(helper.getAdapterPosition()).awemeId);
                cm.setPrimaryClip(mClipData);
                T.showT(mContext, "复制成功");
            }
        });
        SimpleDraweeView avatar = videoContainerView.findViewById(R.id.avatar);
        SimpleDraweeView imgThumb = videoContainerView.findViewById(R.id.img_thumb);
        ImageLoaderManager.display(avatar, item.user != null && !TextUtils.isEmpty(item.user.avatar) ? item.user.avatar : "");
        ImageLoaderManager.display(imgThumb, TextUtils.isEmpty(item.originCover) ? item.cover : item.originCover);

        // The url is queued as stored, without decoding, which keeps it identical to the string
        // removed on detach.
        PreloadManager.getInstance(mContext)
                .addPreloadTask(item.url, helper.getAdapterPosition());

        TextView name = videoContainerView.findViewById(R.id.name);
        TextView content = videoContainerView.findViewById(R.id.content);
        TextView comment = videoContainerView.findViewById(R.id.comment);
        TextView collect = helper.getView(R.id.collect);
        name.setText("@" + (item.user != null ? item.user.nickname : ""));
        content.setText(item.descend);
        comment.setText(StringUtils.getFormatCount(item.commentCount));
        collect.setText(StringUtils.getFormatCount(item.diggCount));
        // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
        // first or the heart would not show.
        if (item.digg) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_heart_red);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collect.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_heart_white);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collect.setCompoundDrawables(null, drawable, null, null);
        }
        videoContainerView.findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a FragmentActivity for the comment sheet to be shown.
                BottomDialog.getInstance(getItem(helper.getAdapterPosition()).awemeId).show(((FragmentActivity) mContext).getSupportFragmentManager(), "");
            }
        });
        videoContainerView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the uploader page, the tap finishes the host activity and never
                // reaches UpPageActivity.
                if (VideoListShowActivity.UP_PAGE.equals(from)) {
                    ((Activity) mContext).finish();
                    return;
                }
                VideoBean videoBean = getItem(helper.getAdapterPosition());
                // Only a user with a non-empty uid opens the uploader page.
                if (videoBean.user != null && !TextUtils.isEmpty(videoBean.user.uid)) {
                    UpPageActivity.start(mContext, getItem(helper.getAdapterPosition()).user.uid);
                }
            }
        });
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reading by position keeps the toggle on the bean now in this row; the flag
                // and count are changed in place in the adapter's list.
                VideoBean videoBean = getItem(helper.getAdapterPosition());
                boolean digg = !videoBean.digg;
                videoBean.digg = digg;
                if (TextUtils.isEmpty(videoBean.diggCount)) {
                    videoBean.diggCount = "0";
                }
                // The request carries the new flag and is sent before the count changes; the row
                // is updated without waiting for a reply.
                collectVideo(helper.getAdapterPosition(), digg);
                // Looked up again by position so the text and icon set below land on the row now
                // at that position.
                TextView collect = (TextView) getViewByPosition(helper.getAdapterPosition(), R.id.collect);
                if (digg) {
                    // A like adds one, e.g. "7" becomes "8"; an empty count was reset to "0" above
                    // and becomes "1". Text that is not a plain integer makes Long.parseLong
                    // throw.
                    videoBean.diggCount = "" + (Long.parseLong(videoBean.diggCount) + 1);
                    collect.setText(StringUtils.getFormatCount(videoBean.diggCount));
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_heart_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    collect.setCompoundDrawables(null, drawable, null, null);
                } else {
                    // An unlike subtracts one and switches to the white heart.
                    videoBean.diggCount = "" + (Long.parseLong(videoBean.diggCount) - 1);
                    collect.setText(StringUtils.getFormatCount(videoBean.diggCount));
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_heart_white);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    collect.setCompoundDrawables(null, drawable, null, null);
                }
            }
        });
    }


    /**
     * Looks up the id from the position at call time, puts it with the flag in a new param map on
     * the request body from MyApplication, and posts the JSON to video/diggVideo.
     */
    private void collectVideo(int adapterPosition, boolean digg) {
        RequestBodyBean requestBodyBean = MyApplication.getRequestBodyBean();
        Map<String, Object> param = new HashMap<>();
        requestBodyBean.param = param;
        param.put("awemeId", getItem(adapterPosition).awemeId);
        param.put("digg", digg);
        String json = StringUtils.toJson(requestBodyBean);
        HttpOkHttp.getInstance().requestPost("video/diggVideo", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String result) {

            }

            @Override
            public void requestFailure(String errorMsg) {

            }
        });
    }
}
