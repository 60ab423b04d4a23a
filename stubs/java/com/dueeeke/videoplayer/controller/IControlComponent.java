/* Replacement for the player library's control-component type (com.dueeeke.videoplayer, not available here): a view that the controller hands the player and its play states. */
package com.dueeeke.videoplayer.controller;

import android.view.View;

import com.dueeeke.videoplayer.player.VideoView;

public interface IControlComponent {

    /** 组件拿到播放器，可以控制它（暂停、继续） */
    void attach(VideoView<?> player);

    View getView();

    /** 播放状态，取值见 VideoView.STATE_* */
    void onPlayStateChanged(int playState);
}
