/*
 * A player controller that supplies no layout of its own and turns off the network warning; the
 * three constructors only pass their arguments to BaseVideoController.
 */
package com.melsania.kuaishipin.controller;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * 移除所有的控制器布局
 */
public class TikTokController extends BaseVideoController {

    public TikTokController(@NonNull Context context) {
        super(context);
    }

    public TikTokController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TikTokController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 instead of a layout resource id.
        return 0;
    }

    @Override
    public boolean showNetWarning() {
        // Answers false on every call, whatever the network state.
        return false;
    }
}
