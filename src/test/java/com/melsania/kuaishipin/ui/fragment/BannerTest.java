package com.melsania.kuaishipin.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BannerTest extends AppHarness {

    private static int serverGold() {
        try {
            return ask("user/userDetails", MyApplication.getRequestBodyBean().token, Map.of())
                    .getAsJsonObject("data").get("goldAmount").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // J10: banner reward video → gold dialog → claim; a cancelled video leaves no cool-down, a watched one 60 s
    @Test
    public void bannerRewardCoolDown() {
        Activity main = launchToMain();
        MyApplication.getUserBean().userSignModel.haveSign = true;
        View banner = main.findViewById(R.id.ad_banner);
        waitFor("banner button", () -> banner.getVisibility() == View.VISIBLE);
        int gold = serverGold();
        TTRewardVideoAd.closeNextBeforeReward = true;
        banner.performClick();
        waitFor("video", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog video = ShadowDialog.getLatestDialog();
        waitFor("closed early", () -> !video.isShowing());
        idle(100);
        assertSame(video, ShadowDialog.getLatestDialog());
        banner.performClick();
        waitFor("gold dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.gold) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("+50", ((TextView) d.findViewById(R.id.gold)).getText().toString());
        d.findViewById(R.id.confirm).performClick();
        waitFor("server gold", () -> serverGold() == gold + 50);
        banner.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("不能频繁观看视频，请5\\d秒后重试"));
    }

    // J11: bottom banner loads, reloads (tab switch restarts the 30 s count), close hides it for good
    @Test
    public void bottomBannerReloadsAndCloses() {
        Activity main = launchToMain();
        FrameLayout box = main.findViewById(R.id.bottom_banner_container);
        waitFor("banner ad", () -> box.getChildCount() > 0);
        View first = box.getChildAt(0);
        click(main, R.id.frag_my_page);
        click(main, R.id.frag_first_page);
        waitFor("reload", () -> box.getChildCount() > 0 && box.getChildAt(0) != first);
        assertEquals(View.VISIBLE, box.getVisibility());
        click(main, R.id.bottom_ad_close);
        ((ViewPager) main.findViewById(R.id.vvp)).setCurrentItem(1);
        click(main, R.id.frag_my_page);
        click(main, R.id.frag_first_page);
        idle(1500);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_ad_close).getVisibility());
    }
}
