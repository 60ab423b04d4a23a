/*
 * Stand-in for the Pangle ad SDK (not available here): a placeholder reward video, a full-screen
 * dialog with the word 广告. After 3 s it grants the reward set on the AdSlot and closes; closed
 * earlier (back key) it closes without a reward.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;

public class TTRewardVideoAd {

    private static final long VIDEO_TIME = 3000;

    private final int rewardAmount;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(TTAdNative.placeholder(activity));
        Runnable end = () -> {
            listener.onRewardVerify(true, rewardAmount);
            dialog.dismiss();
        };
        dialog.setOnDismissListener(d -> {
            TTAdNative.MAIN.removeCallbacks(end);
            listener.onAdClose();
        });
        dialog.show();
        TTAdNative.MAIN.postDelayed(end, VIDEO_TIME);
    }

    public interface RewardAdInteractionListener {
        void onRewardVerify(boolean rewardVerify, int rewardAmount);

        void onAdClose();
    }
}
