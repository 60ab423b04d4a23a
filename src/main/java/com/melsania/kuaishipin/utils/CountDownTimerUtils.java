/*
 * Counts down on a clock icon and a label, showing the time left as minutes and zero-padded
 * seconds, with both views kept unclickable while it runs. When it finishes it switches to a gift
 * icon and a claim text and makes both views clickable. A duration of -1 hides the label, icon and
 * container and builds a zero-length timer; the caller still has to start it.
 */
package com.melsania.kuaishipin.utils;

import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsania.kuaishipin.R;

public class CountDownTimerUtils  extends CountDownTimer {

    private TextView mTextView;
    private ImageView mIv;

    public CountDownTimerUtils(LinearLayout layout, ImageView iv, TextView textView, long millisInFuture, long countDownInterval) {
        // -1 is turned into 0 here because the super call must come first in a Java constructor,
        // before the views can be hidden below.
        super(millisInFuture == -1 ? 0 : millisInFuture, countDownInterval);
        if (millisInFuture == -1) {
            textView.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
        this.mTextView = textView;
        this.mIv = iv;
        mIv.setImageResource(R.mipmap.icon_ad_clock);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mIv.setClickable(false);
        // Example: 65400 ms left gives 65 s, so m is 1 and s is 5, shown as "1:05"; seconds under
        // 10 get a leading zero.
        long totalSeconds = millisUntilFinished / 1000;   //毫秒转秒
        int m = (int)(totalSeconds / 60);
        long s = totalSeconds % 60;

        String timeStr  = m + ":" + (s < 10 ? ("0" + s) : "" + s);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTextView.setText(Html.fromHtml(timeStr, Html.FROM_HTML_MODE_COMPACT));
        } else {
            mTextView.setText(Html.fromHtml(timeStr));
        }
    }

    @Override
    public void onFinish() {
        mTextView.setText("领取");
        mIv.setImageResource(R.mipmap.icon_ad_gift);
        mTextView.setClickable(true);
        mIv.setClickable(true);
    }


}
