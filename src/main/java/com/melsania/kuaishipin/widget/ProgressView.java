/*
 * Draws a pill-shaped track and, over it, a fill proportional to progress/max, and redraws
 * whenever either value is set.
 */
package com.melsania.kuaishipin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页看视频赚金币的进度条：圆角底条上画出 progress / max 的已完成部分。
 */
public class ProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The track is translucent white and the fill is opaque.
        trackPaint.setColor(0x66FFFFFF);
        fillPaint.setColor(0xFFFF4D56);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        canvas.drawRoundRect(0, 0, w, h, r, r, trackPaint);
        // Progress is capped at max: with width 200 and max 100, progress 30 gives 60 and progress
        // 150 gives the full 200.
        float filled = w * Math.min(progress, max) / max;
        if (filled > 0) {
            // Widened to at least the height so that a small fill still shows as a full round dot:
            // with height 20 and filled 6, it draws 20 wide.
            canvas.drawRoundRect(0, 0, Math.max(filled, h), h, r, r, fillPaint);
        }
    }
}
