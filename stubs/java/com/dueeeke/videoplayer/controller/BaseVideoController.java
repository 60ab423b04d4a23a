/*
 * Replacement for the player library's BaseVideoController (com.dueeeke.videoplayer, not
 * available here): the layer the VideoView puts over its picture. It inflates the subclass's
 * layout (0: none) and passes the player and its play states to its control components.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseVideoController extends FrameLayout {

    /** 组件 -> 是否私有（私有组件的视图不加到控制器里） */
    private final Map<IControlComponent, Boolean> mComponents = new LinkedHashMap<>();
    private VideoView<?> mPlayer;

    public BaseVideoController(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        }
    }

    /** 控制器自己的布局，0 表示没有 */
    protected abstract int getLayoutId();

    /** 移动网络下是否先提示再播放 */
    public abstract boolean showNetWarning();

    /** 由 VideoView.setVideoController 调用 */
    public void setVideoView(VideoView<?> player) {
        mPlayer = player;
        for (IControlComponent component : mComponents.keySet()) {
            component.attach(player);
        }
    }

    /**
     * 私有组件（isPrivate）的视图在别处，只收状态；它只跟着当前这次播放，播放器释放
     * （STATE_IDLE）后就被移除。
     */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mComponents.put(component, isPrivate);
        if (mPlayer != null) component.attach(mPlayer);
        if (!isPrivate) addView(component.getView());
    }

    /** 由 VideoView 在每次播放状态变化时调用 */
    public void setPlayState(int playState) {
        Iterator<Map.Entry<IControlComponent, Boolean>> it = mComponents.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<IControlComponent, Boolean> entry = it.next();
            entry.getKey().onPlayStateChanged(playState);
            if (playState == VideoView.STATE_IDLE && entry.getValue()) it.remove();
        }
    }
}
