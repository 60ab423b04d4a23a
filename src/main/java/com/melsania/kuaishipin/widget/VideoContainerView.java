/*
 * Overlay control that sits above a player and follows its play state. Once attach hands it the
 * player, a click pauses playback unless the last reported state was paused, in which case it
 * resumes. onPlayStateChanged records each state and toggles the cover and the play icon. The two
 * child views are looked up in onFinishInflate, so state reports must not arrive before inflation
 * finishes.
 */
package com.melsania.kuaishipin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.melsania.kuaishipin.R;

/**
 * 视频页上盖在播放器上面的一层（子 View 来自 item_new_video 布局）：开始播放前显示封面，
 * 暂停时显示播放图标，点击切换暂停/继续。
 */
public class VideoContainerView extends FrameLayout implements IControlComponent {

    /**
     * 封面 img_thumb 和播放图标 img_play
     */
    private View imgThumb, imgPlay;
    private VideoView<?> mPlayer;
    /**
     * Starts as idle, so a click before any state report calls pause.
     */
    private int mPlayState = VideoView.STATE_IDLE;

    public VideoContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imgThumb = findViewById(R.id.img_thumb);
        imgPlay = findViewById(R.id.img_play);
    }

    @Override
    public void attach(VideoView<?> player) {
        mPlayer = player;
        // 挂到播放器上以后点击才有作用
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than paused, including idle, leads to pause.
                if (mPlayState == VideoView.STATE_PAUSED) {
                    mPlayer.resume();
                } else {
                    mPlayer.pause();
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        mPlayState = playState;
        switch (playState) {
            case VideoView.STATE_IDLE:
                imgThumb.setVisibility(VISIBLE);
                imgPlay.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                imgThumb.setVisibility(GONE);
                imgPlay.setVisibility(GONE);
                break;
            // Paused only shows the icon, and the cover keeps whatever visibility the last idle or
            // playing state gave it. Any other state changes neither view, since the switch has no
            // default.
            case VideoView.STATE_PAUSED:
                imgPlay.setVisibility(VISIBLE);
                break;
        }
    }
}
