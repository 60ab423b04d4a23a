/*
 * Feeds a swipeable full-screen feed of short videos and express ads to a `ViewPager`, reusing
 * page views through a pool. `instantiateItem` takes a pooled view or inflates one and clears its
 * player container. It then fills the container with either an ad view or the video overlay with
 * avatar, cover, text, counts and click handlers. `destroyItem` detaches the page, drops its
 * preload task or ad view and returns it to the pool. Ad pages draw from the shared
 * `MyApplication.ads` list and report pool exhaustion and ad playback changes through
 * `AdStateListener`.
 */
package com.melsania.kuaishipin.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.dialog.BottomDialog;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.ui.activity.UpPageActivity;
import com.melsania.kuaishipin.ui.activity.VideoListShowActivity;
import com.melsania.kuaishipin.utils.DeviceUtil;
import com.melsania.kuaishipin.utils.ImageLoaderManager;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.cache.PreloadManager;
import com.melsania.kuaishipin.widget.VideoContainerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tiktok2Adapter extends PagerAdapter {
    private Activity context;
    private List<VideoBean> mVideoBeans;
    /**
     * Set through `setVideoFrom`; when it equals `VideoListShowActivity.UP_PAGE`, tapping the
     * avatar finishes the activity instead of opening a profile.
     */
    private String from;
    private AdStateListener mListener;
    /**
     * Pages given back by `destroyItem` wait here; `instantiateItem` reuses them first-in,
     * first-out, and their `ViewHolder` stays attached as the view tag.
     */
    private List<View> mViewPool = new ArrayList<>();//view缓存池，防止每次都创建一个新的对象，优化性能

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // `instantiateItem` returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    public Tiktok2Adapter(List<VideoBean> videoBeans, Activity context) {
        mVideoBeans = videoBeans;
        this.context = context;
    }

    public void setVideoFrom(String from) {
        this.from = from;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return mVideoBeans == null ? 0 :  mVideoBeans.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        //对PreloadManager清除指定任务，广告页则清空播放容器
        VideoBean videoBean = mVideoBeans.get(position);
        // Type 2 marks an ad page. Other pages cancel their preload by URL, while ad pages empty
        // the container so the cached ad view is free to be attached to another parent later.
        if (videoBean.videoType != 2) {
            PreloadManager.getInstance(container.getContext()).removePreloadTask(videoBean.url);
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.mPlayerContainer.removeAllViews();
        }
        mViewPool.add(view);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VideoBean item = mVideoBeans.get(position);

        //放入播放容器中的内容（广告或视频视图）
        View view = null;
        View itemView = null;
        // Taking index 0 reuses the oldest returned view; an empty pool leaves `itemView` null and
        // falls through to inflation.
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }
        ViewHolder mHolder;
        if (itemView == null) {
            //没有可复用的view，则重新创建
            itemView = LayoutInflater.from(context).inflate(R.layout.item_new_video, container, false);
            mHolder = new ViewHolder(itemView);
        } else {
            // A pooled view was built by the `ViewHolder` constructor, which stored itself as the
            // tag, so the cast recovers the same holder.
            mHolder = (ViewHolder) itemView.getTag();
        }
        // The container may still hold the previous page's ad or video overlay, so it is cleared
        // before new content is added.
        mHolder.mPlayerContainer.removeAllViews();
        if (item != null && item.videoType == 2) {
            // An ad is pulled from the front of the shared list only once per bean; storing it on
            // `item.ad` keeps the same ad when the page is created again after swiping back.
            if (item.ad == null && MyApplication.ads.size() > 0) {
                item.ad = MyApplication.ads.get(0);
                MyApplication.ads.remove(0);
                // When this take empties the shared list, the listener is told so it can request
                // more ads; it fires once per emptying, not on every ad page.
                if (MyApplication.ads.size() == 0 && mListener != null) {
                    mListener.adsEmpty();
                }
            }
            if (item.ad != null) {
                view = item.ad.getExpressAdView();
                // Ad playback events are logged, and pause, resume and completion are forwarded to
                // the listener so the host can react to the ad's state.
                item.ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                    @Override
                    public void onVideoLoad() {
                        Log.e("播放视频广告", "onVideoLoad");
                    }

                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                    }

                    @Override
                    public void onVideoAdStartPlay() {
                        Log.e("播放视频广告", "onVideoAdStartPlay");
                    }

                    @Override
                    public void onVideoAdPaused() {
                        if (mListener != null) mListener.adPause();
                        Log.e("播放视频广告", "onVideoAdPaused");
                    }

                    @Override
                    public void onVideoAdContinuePlay() {
                        if (mListener != null) mListener.adStart();
                        Log.e("播放视频广告", "onVideoAdContinuePlay");
                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {
                        Log.e("播放视频广告", "onProgressUpdate");
                    }

                    @Override
                    public void onVideoAdComplete() {
                        if (mListener != null) mListener.adComplete();
                        Log.e("播放视频广告", "onVideoAdComplete");
                    }

                    @Override
                    public void onClickRetry() {
                        Log.e("播放视频广告", "onClickRetry");
                    }
                });
            }
        } else {
            // Video pages reuse the holder's overlay view as the container content; it is detached
            // from its current parent further down before being added.
            view = mHolder.mTikTokView;
            // A missing user or empty avatar passes an empty string, so the avatar is always
            // rebound and never keeps the previous page's image.
            ImageLoaderManager.display(mHolder.avatar,(item.user != null && !TextUtils.isEmpty(item.user.avatar)) ? item.user.avatar : "");
            ImageLoaderManager.display(mHolder.imgThumb, TextUtils.isEmpty(item.originCover) ? item.cover : item.originCover);
            mHolder.name.setText("@" + (item.user != null ? item.user.nickname : ""));
            mHolder.content.setText(item.descend);
            mHolder.comment.setText(StringUtils.getFormatCount(item.commentCount));
            mHolder.collect.setText(StringUtils.getFormatCount(item.diggCount));
            // The heart icon is picked from the bean's like flag; bounds are set because
            // `setCompoundDrawables` draws with the drawable's own bounds.
            if (item.digg) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_heart_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.collect.setCompoundDrawables(null, drawable, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_heart_white);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.collect.setCompoundDrawables(null, drawable, null, null);
            }
            //将视频的url传递给PreloadManager即可
            PreloadManager.getInstance(context).addPreloadTask(item.url, position);

            mHolder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment sheet for this video's `awemeId` and records a
                    // comment-display analytics event with video, device and user ids.
                    BottomDialog dialog = BottomDialog.getInstance(item.awemeId);
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(),"");
                    Map<String,String> map = new HashMap<>();
                    map.put("video_id",item.awemeId);
                    map.put("device_id", DeviceUtil.getMEID(context));
                    map.put("user_id", MyApplication.getCurrentUserId());
                    MobclickAgent.onEvent(context,"USER_EVENT_VIDEO_COMMENT_DISPLAY",map);
                }
            });
            mHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opened from an uploader page, the avatar closes this activity rather than
                    // stacking another profile on top.
                    if (VideoListShowActivity.UP_PAGE.equals(from)){
                        context.finish();
                        return;
                    }
                    // Without a user id there is no profile to open, so the tap does nothing.
                    if (item.user == null || TextUtils.isEmpty(item.user.uid)) return;
                    UpPageActivity.start(context, item.user.uid);
                    Map<String, String> map = new HashMap<>();
                    map.put("device_id", DeviceUtil.getMEID(context));
                    map.put("user_id", MyApplication.getCurrentUserId());
                    map.put("profile_id", item.user.uid);
                    MobclickAgent.onEvent(context, "USER_EVENT_VIDEO_LIKE", map);
                }
            });
            // `mHolder` is assigned in two branches and so is not effectively final; this copy
            // lets the anonymous listener below capture it.
            ViewHolder holder = mHolder;
            mHolder.collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped on the bean before the request, so a rebind of this page
                    // shows the new state whatever the server returns.
                    boolean digg = !item.digg;
                    item.digg = digg;
                    if (TextUtils.isEmpty(item.diggCount)) item.diggCount = "0";
                    // The server is told the new state; the count and icon below update at once
                    // without waiting for the response.
                    collectVideo(item.awemeId,digg);
                    if (digg){
                        // An empty count was set to "0" above, so liking gives "1". Liking "99"
                        // gives "100", and unliking it returns "99".
                        item.diggCount = "" + (Long.parseLong(item.diggCount) + 1);
                        holder.collect.setText(StringUtils.getFormatCount(item.diggCount));
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_heart_red);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.collect.setCompoundDrawables(null, drawable, null, null);
                    }else {
                        item.diggCount = "" + (Long.parseLong(item.diggCount) - 1);
                        holder.collect.setText(StringUtils.getFormatCount(item.diggCount));
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_heart_white);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.collect.setCompoundDrawables(null, drawable, null, null);
                    }
                    // Records a like analytics event whose behavior is "like" or "dislike",
                    // matching the new state.
                    Map<String,String> map = new HashMap<>();
                    map.put("video_id",item.awemeId);
                    map.put("behavior",digg ? "like" : "dislike");
                    map.put("device_id", DeviceUtil.getMEID(context));
                    map.put("user_id", MyApplication.getCurrentUserId());
                    MobclickAgent.onEvent(context,"USER_EVENT_VIDEO_LIKE",map);
                }
            });
        }
        // `view` stays null for an ad page with no ad left, so that page shows an empty container.
        if (view != null) {
            // A view can have only one parent, and `addView` throws if it already has one. The ad
            // or overlay view is therefore removed from wherever it sits first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mHolder.mPlayerContainer.addView(view);
        }
        // Records which page this recycled holder now shows.
        mHolder.mPosition = position;
        // The pager requires the page to be added to the container here; the same view is returned
        // as the key checked by `isViewFromObject`.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Posts the like state to `video/diggVideo` as JSON. The request body is the application's
     * common bean with `param` replaced by the video id and the flag. Both callbacks are empty, so
     * the result never changes the bean or the UI.
     */
    private void collectVideo(String awemeId,boolean digg){
        RequestBodyBean requestBodyBean = MyApplication.getRequestBodyBean();
        Map<String,Object> map = new HashMap<>();
        map.put("awemeId",awemeId);
        map.put("digg",digg);
        requestBodyBean.param = map;
        String json = StringUtils.toJson(requestBodyBean);
        HttpOkHttp.getInstance().requestPost("video/diggVideo", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String response) {

            }

            @Override
            public void requestFailure(String msg) {

            }
        });
    }

    /**
     * A null listener is allowed; every call site checks for null before notifying.
     */
    public void setAdStateListener(AdStateListener listener) {
        this.mListener = listener;
    }

    /**
     * Holds the page's views so a pooled page can be rebound without searching its view tree
     * again.
     */
    public static class ViewHolder {
        public VideoContainerView mTikTokView;
        private ImageView imgPlay;
        public FrameLayout mPlayerContainer;
        private SimpleDraweeView imgThumb;
        private TextView name,content,info,comment;
        private TextView collect;
        private SimpleDraweeView avatar;
        public int mPosition;

        /**
         * The overlay widgets are looked up inside the video view, while the player container is
         * looked up on the page root. The holder is stored as the tag, which `instantiateItem` and
         * `destroyItem` read back.
         */
        ViewHolder(View itemView) {
            this.mTikTokView = itemView.findViewById(R.id.video);
            info = mTikTokView.findViewById(R.id.info);
            collect = mTikTokView.findViewById(R.id.collect);
            name = mTikTokView.findViewById(R.id.name);
            comment = mTikTokView.findViewById(R.id.comment);
            content = mTikTokView.findViewById(R.id.content);
            imgThumb = mTikTokView.findViewById(R.id.img_thumb);
            imgPlay = mTikTokView.findViewById(R.id.img_play);
            avatar = mTikTokView.findViewById(R.id.avatar);
            mPlayerContainer = itemView.findViewById(R.id.container);
            itemView.setTag(this);
        }
    }

    /**
     * Callbacks for the host: `adsEmpty` when the shared ad list runs out, and the other three for
     * the current ad video pausing, resuming and completing.
     */
    public interface AdStateListener{
        void adsEmpty();
        void adPause();
        void adStart();
        void adComplete();
    }
}
