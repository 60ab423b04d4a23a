/*
 * Replacement for the player library's VideoView (com.dueeeke.videoplayer, not available here):
 * a FrameLayout holding a TextureView, playing one url or file path with android.media.MediaPlayer,
 * and reporting its play states to the listeners and to the controller's components.
 * The type parameter only keeps callers' `new VideoView<>(ctx)` compiling: the engine is always
 * MediaPlayer.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.util.L;

import java.util.ArrayList;
import java.util.List;

public class VideoView<P> extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING = 5;
    public static final int STATE_BUFFERED = 6;
    public static final int STATE_PLAYBACK_COMPLETED = 7;

    /** 唯一的播放器形态：嵌在页面里（不支持全屏、小窗） */
    public static final int PLAYER_NORMAL = 10;

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_CENTER_CROP = 1;

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    private final RenderView mRenderView;
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private BaseVideoController mVideoController;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mUrl;
    private boolean mLooping;
    /** 准备中被暂停：准备好后不自动开始 */
    private boolean mPauseOnPrepared;
    private volatile int mCurrentPlayState = STATE_IDLE;

    public VideoView(Context context) {
        super(context);
        mRenderView = new RenderView(context);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) mMediaPlayer.setLooping(looping);
    }

    /**
     * Any value other than SCREEN_SCALE_CENTER_CROP is measured as the default fit-inside scale,
     * while the library also has 16:9, 4:3, match-parent and original-size modes.
     */
    public void setScreenScaleType(int screenScaleType) {
        mRenderView.mScaleType = screenScaleType;
        mRenderView.requestLayout();
    }

    /** 控制器盖在画面上，并接收播放状态 */
    public void setVideoController(BaseVideoController controller) {
        if (mVideoController != null) removeView(mVideoController);
        mVideoController = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setVideoView(this);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
        // Every add reports PLAYER_NORMAL to the new listener at once, while the library only
        // registers the listener and calls onPlayerStateChanged when the player mode changes.
        listener.onPlayerStateChanged(PLAYER_NORMAL);
    }

    /** 用 setUrl 给的地址新建播放器并异步准备，准备好后开始播放 */
    public void start() {
        // Every call builds and prepares a new MediaPlayer from the beginning, even from
        // STATE_PAUSED or STATE_PLAYING, while the library's start resumes a player that is
        // already in a playback state.
        mPauseOnPrepared = false;
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            setPlayState(STATE_PREPARED);
            if (mPauseOnPrepared) {
                setPlayState(STATE_PAUSED);
            } else {
                mp.start();
                setPlayState(STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(mp -> setPlayState(STATE_PLAYBACK_COMPLETED));
        player.setOnErrorListener((mp, what, extra) -> {
            L.e("play error " + what + "/" + extra + ": " + mUrl);
            releasePlayer();
            setPlayState(STATE_ERROR);
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setPlayState(STATE_BUFFERED);
                if (mp.isPlaying()) setPlayState(STATE_PLAYING);
            }
            return false;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> mRenderView.setVideoSize(width, height));
        try {
            player.setDataSource(mUrl);
            player.setLooping(mLooping);
            if (mSurface != null) player.setSurface(mSurface);
            setPlayState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            L.e("cannot play " + mUrl + ": " + e);
            releasePlayer();
            setPlayState(STATE_ERROR);
        }
    }

    public void pause() {
        int state = mCurrentPlayState;
        if (state == STATE_PLAYING || state == STATE_BUFFERING || state == STATE_BUFFERED) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        } else if (state == STATE_PREPARING) {
            mPauseOnPrepared = true;
        }
    }

    public void resume() {
        if (mCurrentPlayState == STATE_PAUSED) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        } else if (mCurrentPlayState == STATE_PREPARING) {
            mPauseOnPrepared = false;
        }
    }

    /** 释放播放器，回到 STATE_IDLE */
    public void release() {
        releasePlayer();
        setPlayState(STATE_IDLE);
    }

    // 进度可能在计时线程里读取，和释放互斥
    private synchronized void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private boolean isInPlaybackState() {
        int state = mCurrentPlayState;
        return mMediaPlayer != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    public synchronized long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public synchronized long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    /** 没有全屏形态，返回键不由播放器处理 */
    public boolean onBackPressed() {
        return false;
    }

    private void setPlayState(int playState) {
        mCurrentPlayState = playState;
        setKeepScreenOn(playState >= STATE_PREPARING && playState != STATE_PAUSED && playState != STATE_PLAYBACK_COMPLETED);
        if (mVideoController != null) mVideoController.setPlayState(playState);
        for (OnStateChangeListener listener : mListeners) {
            listener.onPlayStateChanged(playState);
        }
    }

    /** 显示画面的 TextureView，按视频宽高比和缩放方式测量（居中） */
    private class RenderView extends TextureView implements TextureView.SurfaceTextureListener {
        int mScaleType = SCREEN_SCALE_DEFAULT;
        private int mVideoWidth, mVideoHeight;

        RenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        void setVideoSize(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
                float sx = (float) width / mVideoWidth, sy = (float) height / mVideoHeight;
                // 裁剪铺满取较大的缩放，默认完整显示取较小的
                float scale = mScaleType == SCREEN_SCALE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
                width = Math.round(mVideoWidth * scale);
                height = Math.round(mVideoHeight * scale);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            mSurface = new Surface(surfaceTexture);
            if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
            mSurface.release();
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }
}
