/*
 * Plays a vertically paged list of videos one at a time, using a single VideoView that is moved
 * into whichever page is selected. Videos arrive through a sticky event-bus message and are
 * appended to the adapter's list. Playback then starts at the position passed in the launching
 * Intent. On each page change, the outgoing video's watch time is reported before the next one
 * starts. A Timer tracks the farthest position reached, so a looped video can still count as
 * almost fully watched, and preloading is paused while the pager moves and resumed when it
 * settles.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.L;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.adapter.Tiktok2Adapter;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.bean.VideoListBean;
import com.melsania.kuaishipin.config.TTAdManagerHolder;
import com.melsania.kuaishipin.controller.TikTokController;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.Utils;
import com.melsania.kuaishipin.utils.cache.PreloadManager;
import com.melsania.kuaishipin.widget.VerticalViewPager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoListShowActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Values for the "from" extra, which initVideo hands to the adapter through setVideoFrom.
     */
    public static String UP_PAGE = "UP_PAGE";
    public static String MY_PAGE = "MY_PAGE";

    /**
     * Same as the three-argument start, with the source fixed to MY_PAGE.
     */
    public static void start(Context mContext, int currentPosition) {
        start(mContext, currentPosition,MY_PAGE);
    }

    /**
     * The "position" and "from" extras written here are read back by requestDatas and initVideo.
     */
    public static void start(Context mContext, int currentPosition, String fromPage) {
        Intent intent = new Intent(mContext, VideoListShowActivity.class);
        intent.putExtra("position", currentPosition);
        intent.putExtra("from", fromPage);
        mContext.startActivity(intent);
    }

    private Tiktok2Adapter mTiktok2Adapter;

    private VerticalViewPager mViewPager;
    private VideoView mVideoView;

    private TikTokController mController;
    /**
     * Index of the page that is playing. It is set from the Intent in requestDatas and then
     * changed only by startPlay once a matching page view is found.
     */
    private int mCurPos;
    private PreloadManager mPreloadManager;
    private Timer timer;
    /**
     * Farthest playback position seen for the current video. The timer task and startPlay both
     * guard it with the activity's monitor, and startPlay resets it to 0 for each new video.
     */
    private long currentVideoBarPositionMax = 0;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_video_list_show;
    }


    @Override
    protected void initId() {
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewAndEvents() {
        // Both setup steps run before the observer is registered, because a delivery reaches
        // startPlay, which needs the pager, the adapter and the player.
        initVideo();
        initView();
        // The sticky observer also delivers a list posted before this screen registered. Each
        // delivery appends to mVideoList and calls requestDatas again, which rereads the start
        // position and replaces the Timer with a new one.
        LiveEventBus.get().with("VIDEO_LIST_SHOW_DATA", VideoListBean.class).observeSticky(this, new Observer<VideoListBean>() {
            @Override
            public void onChanged(VideoListBean videoListBean) {
                if (videoListBean != null && videoListBean.videos != null) {
                    mVideoList.addAll(videoListBean.videos);
                    mTiktok2Adapter.notifyDataSetChanged();
                    VideoListShowActivity.this.requestDatas();
                }
            }
        });
    }

    /**
     * 读取起始位置并开始播放
     */
    private void requestDatas() {
        // Falls back to the first item when the extra is absent.
        mCurPos = getIntent().getIntExtra("position", 0);
        startInitVideo();
    }

    /**
     * 初始化播放数据
     */

    private void startInitVideo() {
        // mCurPos already equals the target here, so any onPageSelected this triggers returns
        // early. Playback starts only from the posted startPlay, which runs after the pager has
        // laid out its pages.
        mViewPager.setCurrentItem(mCurPos);
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                startPlay(mCurPos);
            }
        });
        // Every 500 ms from the start, records the farthest playback position reached. Because the
        // player loops, getCurrentPosition falls back near zero after each loop, but the maximum
        // is kept. The task runs on the Timer's own thread; the Timer of an earlier call is
        // cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Locked so that startPlay's reset for a new video cannot fall between the check
                // and the write.
                synchronized (VideoListShowActivity.this) {
                    if (currentVideoBarPositionMax < mVideoView.getCurrentPosition()) {
                        currentVideoBarPositionMax = mVideoView.getCurrentPosition();
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 500);


    }

    /**
     * 初始化列表
     */
    private void initVideo() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        mViewPager = findViewById(R.id.vvp);
        // Keeps up to four pages on each side attached, so startPlay can find the child view for
        // nearby positions.
        mViewPager.setOffscreenPageLimit(4);
        mTiktok2Adapter = new Tiktok2Adapter(mVideoList, this);
        mTiktok2Adapter.setVideoFrom(getIntent().getStringExtra("from"));
        mViewPager.setAdapter(mTiktok2Adapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPreloadManager = PreloadManager.getInstance(this);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            private boolean mIsReverseScroll;
            private int mCurItem;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // For example, with mCurItem 3, a drag toward page 2 reports position 2 and sets
                // the flag to true, while a drag toward page 4 reports 3 and leaves the flag as it
                // was.
                if (position == mCurItem) return;
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selecting the page that is already playing neither reports nor restarts it.
                if (position == mCurPos) return;
                if (position - 1 >= 0 && mVideoView.getDuration() > 0) {
                    Map<String, Object> params = new HashMap<>();
                    // mCurPos still names the outgoing video here, because startPlay updates it
                    // only after this report.
                    params.put("awemeId", mVideoList.get(mCurPos).awemeId);
                    // If the farthest point passed 90% of the duration, the full duration is sent.
                    // With duration 10000 and a maximum of 9500, the ratio is 0.95 and 10000 is
                    // reported; with a maximum of 5000, the current position is sent instead.
                    params.put("watchTime", (double) currentVideoBarPositionMax / mVideoView.getDuration() > 0.9 ? mVideoView.getDuration() : mVideoView.getCurrentPosition());

                    params.put("videoTime", mVideoView.getDuration());
                    uploadWatchVideo(params);
                }
                startPlay(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // The page shown when a drag begins is the reference that onPageScrolled
                    // compares against to decide the direction.
                    mCurItem = mViewPager.getCurrentItem();
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Preloading is centred on the playing index, not on the page being dragged
                    // to.
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });
    }

    /**
     * 初始化播放器
     */
    private void initView() {
        mVideoView = new VideoView(this);
        mVideoView.setLooping(true);

        mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);

        mController = new TikTokController(this);
        mVideoView.setVideoController(mController);
    }

    /**
     * 开始播放
     *
     * @param position 列表位置
     */
    private void startPlay(int position) {
        // Only pages currently attached to the pager are searched. If none carries a holder for
        // this position, nothing plays and mCurPos keeps its old value.
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition == position) {
                // The single player is released and detached from its previous page first, since a
                // view can have only one parent.
                mVideoView.release();
                Utils.removeViewFromParent(mVideoView);

                VideoBean videoBean = mVideoList.get(position);
                String playUrl;
                try {
                    // If the preload manager throws, the video's own URL is used.
                    playUrl = mPreloadManager.getPlayUrl(videoBean.url);
                } catch (Exception e) {
                    playUrl = videoBean.url;
                }
                L.i("startPlay: " + "position: " + position + "  url: " + playUrl);
                mVideoView.setUrl(playUrl);

                mController.addControlComponent(viewHolder.mTikTokView, true);
                // Index 0 places the player beneath the page's other child views.
                viewHolder.mPlayerContainer.addView(mVideoView, 0);
                synchronized (this) {
                    // Reset under the same lock as the timer task, so a reading from the previous
                    // video cannot carry into the new one.
                    currentVideoBarPositionMax = 0;
                }
                mVideoView.start();

                mCurPos = position;
                Map<String, String> event = new HashMap<>();
                event.put("video_id", videoBean.awemeId);
                event.put("enter_from", "profile");
                onUmengEvent("USER_EVENT_VIDEO_PLAY", event);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent Timer is held; earlier ones were cancelled when it replaced them.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the player does not consume the back press itself.
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    @Override
    protected void videoWithAdCallBack() {

    }
}
