package com.melsania.kuaishipin.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BannerTest extends AppHarness {

    // J10: banner reward video → gold dialog → claim; a cancelled video leaves no cool-down, a watched one 60 s
    @Test
    public void bannerRewardCoolDown() {
        Activity main = launchToMain();
        MyApplication.getUserBean().userSignModel.haveSign = true;
        View banner = main.findViewById(R.id.ad_banner);
        waitFor("banner button", () -> banner.getVisibility() == View.VISIBLE);
        int gold = SignTest.gold(5);
        TTRewardVideoAd.closeNextBeforeReward = true;
        banner.performClick();
        idle(1500);
        banner.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        SignTest.goldDialog("+50").findViewById(R.id.confirm).performClick();
        waitFor("banner gold", () -> SignTest.gold(5) == gold + 50);
        banner.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("不能频繁观看视频，请5\\d秒后重试"));
    }

    // J11: bottom banner loads, reloads (a tab switch restarts the 30 s count), close hides it for good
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
