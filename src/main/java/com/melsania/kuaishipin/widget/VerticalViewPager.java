/*
 * A ViewPager laid out and dragged vertically. The page transformer moves each page from its
 * horizontal slot to a vertical one, and touch coordinates are swapped and rescaled so the pager's
 * horizontal drag logic reads vertical finger motion.
 */
package com.melsania.kuaishipin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 竖直翻页的 ViewPager：触摸的 x/y 对调交给 ViewPager，页面再用变换从横向摆成纵向。
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(@NonNull Context context) {
        this(context, null);
    }

    public VerticalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages get no hardware layer while scrolling, and the overscroll glow is turned off.
        setPageTransformer(false, new VerticalTransformer(), View.LAYER_TYPE_NONE);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // 抵消横向滑动，改成纵向位移
            page.setTranslationX(page.getWidth() * -position);
            // At position 1 (the next page), the page is shifted one width left, back into view,
            // and one height down, below the current page.
            page.setTranslationY(page.getHeight() * position);
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Maps y to x and x to y, scaled by the aspect ratio, and applying it twice restores the
        // point: in a 1080×1920 view, (100, 1920) becomes (1080, 177.8) and then (100, 1920)
        // again.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // 还原坐标，子 View 收到的仍是原始事件
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
