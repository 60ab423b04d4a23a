/*
 * Feeds a vertical video list from a list of VideoBean items. Each row gets its author, cover,
 * caption, comment count and like count, and its video URL is queued for preloading. Callers
 * supply data with setNewData or addData, and setVideoFrom records which screen opened the list,
 * which changes what an avatar tap does. Row listeners copy the id to the clipboard, open a
 * comment sheet, open the uploader's page, or flip the like state locally while collectVideo posts
 * the new state. The list is stored as given, so addData appends to the caller's own list object.
 */
package com.melsania.kuaishipin.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    /**
     * Stored as given, not copied. It is null until setNewData, so getItemCount reports 0, and
     * addData skips the append but still refreshes.
     */
    private List<VideoBean> videos;
    /**
     * Used for the clipboard, resources, dialogs and navigation; the comment tap casts it to
     * FragmentActivity and the avatar tap may cast it to Activity, so it must be such an activity.
     */
    private Context context;
    /**
     * Source tag compared with VideoListShowActivity.UP_PAGE on avatar taps; null or any other
     * value takes the normal navigation path.
     */
    private String from;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when the list is null or the position is out of range, e.g.
     * position 5 on a 3-item list.
     */
    public VideoBean getItem(int position) {
        try {
            return videos.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public List<VideoBean> getData() {
        return videos;
    }

    /**
     * Replaces the list wholesale and redraws every row; passing null empties the adapter.
     */
    public void setNewData(List<VideoBean> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Appends only when both lists exist; if no list was set yet the new items are dropped, though
     * the full refresh still runs.
     */
    public void addData(List<VideoBean> videos) {
        if (videos != null && this.videos != null) {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
    }

    public void setVideoFrom(String from) {
        this.from = from;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // the row itself.
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_new_video, viewGroup, false);
        return new VideoHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // The listeners below capture this item, and each bind replaces them, so a recycled holder
        // always acts on the bean it currently shows.
        VideoBean item = videos.get(position);
        // Shows the aweme id followed by one suffix for type 1 and another for every other type.
        holder.info.setText("点击可复制:" + item.awemeId + (item.type == 1 ? "    低俗" : "    正常"));
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", item.awemeId);
                cm.setPrimaryClip(mClipData);
                T.showT(context, "复制成功");
            }
        });
        ImageLoaderManager.display(holder.avatar, item.user != null && !TextUtils.isEmpty(item.user.avatar) ? item.user.avatar : "");
        // Prefers originCover; cover is used only when originCover is null or empty.
        ImageLoaderManager.display(holder.imgThumb, TextUtils.isEmpty(item.originCover) ? item.cover : item.originCover);
        holder.name.setText("@" + (item.user != null ? item.user.nickname : ""));
        holder.content.setText(item.descend);
        holder.comment.setText(StringUtils.getFormatCount(item.commentCount));
        holder.collect.setText(StringUtils.getFormatCount(item.diggCount));
        // The heart icon mirrors the bean's like flag. setCompoundDrawables draws with the
        // drawable's current bounds, so they are set to its minimum size first or the icon would
        // not appear.
        if (item.digg) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_heart_red);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.collect.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_heart_white);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.collect.setCompoundDrawables(null, drawable, null, null);
        }
        // Queues the percent-decoded URL with its position, so escapes such as %2F turn into their
        // characters and '+' turns into a space before it reaches the preloader.
        PreloadManager.getInstance(context)
                .addPreloadTask(URLDecoder.decode(item.url), position);

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the comment sheet for this id on the host's fragment manager.
                BottomDialog.getInstance(item.awemeId).show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the list came from the uploader page, the tap only finishes the host
                // activity and never starts UpPageActivity.
                if (VideoListShowActivity.UP_PAGE.equals(from)) {
                    ((Activity) context).finish();
                    return;
                }
                // Needs a user with a non-empty uid; otherwise the tap does nothing.
                if (item.user != null && !TextUtils.isEmpty(item.user.uid)) {
                    UpPageActivity.start(context, item.user.uid);
                }
            }
        });
        holder.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean and row are updated right away; nothing here waits for the request's
                // outcome.
                boolean digg = !item.digg;
                item.digg = digg;
                // A missing count is treated as zero, e.g. "" becomes "0" and then "1" after a
                // like; a count that is not a plain integer makes Long.parseLong throw
                // NumberFormatException.
                if (TextUtils.isEmpty(item.diggCount)) {
                    item.diggCount = "0";
                }
                collectVideo(item.awemeId, digg);
                if (digg) {
                    // A like adds one, e.g. "12" becomes "13", then the formatted text and the red
                    // heart are applied.
                    item.diggCount = "" + (Long.parseLong(item.diggCount) + 1);
                    holder.collect.setText(StringUtils.getFormatCount(item.diggCount));
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_heart_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.collect.setCompoundDrawables(null, drawable, null, null);
                } else {
                    // An unlike subtracts one and restores the white heart.
                    item.diggCount = "" + (Long.parseLong(item.diggCount) - 1);
                    holder.collect.setText(StringUtils.getFormatCount(item.diggCount));
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_heart_white);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.collect.setCompoundDrawables(null, drawable, null, null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    /**
     * Takes the request body from MyApplication, sets its param to a fresh map holding awemeId and
     * the new digg flag, serializes it to JSON and posts it to video/diggVideo.
     */
    private void collectVideo(String awemeId, boolean digg) {
        RequestBodyBean bodyBean = MyApplication.getRequestBodyBean();
        Map<String, Object> param = new HashMap<>();
        bodyBean.param = param;
        param.put("awemeId", awemeId);
        param.put("digg", digg);
        String json = StringUtils.toJson(bodyBean);
        HttpOkHttp.getInstance().requestPost("video/diggVideo", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String result) {

            }

            @Override
            public void requestFailure(String errorMsg) {

            }
        });
    }

    /**
     * Looks up the row's views once. The text and image views are searched inside the
     * VideoContainerView, while the player container is found on the row root.
     */
    public static class VideoHolder extends RecyclerView.ViewHolder {
        public int mPosition;
        public VideoContainerView mTikTokView;
        public FrameLayout mPlayerContainer;
        private TextView info;
        private TextView name, content, comment, collect;
        private SimpleDraweeView avatar, imgThumb;

        VideoHolder(View itemView) {
            super(itemView);
            mTikTokView = itemView.findViewById(R.id.video);
            info = mTikTokView.findViewById(R.id.info);
            collect = mTikTokView.findViewById(R.id.collect);
            name = mTikTokView.findViewById(R.id.name);
            comment = mTikTokView.findViewById(R.id.comment);
            content = mTikTokView.findViewById(R.id.content);
            imgThumb = mTikTokView.findViewById(R.id.img_thumb);
            avatar = mTikTokView.findViewById(R.id.avatar);
            mPlayerContainer = itemView.findViewById(R.id.container);
            // Tagging the row with its holder lets code that only has the item view get back to
            // these fields.
            itemView.setTag(this);
        }
    }

}
