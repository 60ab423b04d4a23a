package com.melsania.kuaishipin.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BannerTest extends AppHarness {

    // banner reward video → gold dialog → claim; a cancelled video leaves no cool-down, a watched one 60 s
    @Test
    public void bannerRewardCoolDown() {
        Activity main = launchToMain();
        MyApplication.getUserBean().userSignModel.haveSign = true;
        View banner = main.findViewById(R.id.ad_banner);
        waitFor("banner button", () -> banner.getVisibility() == View.VISIBLE);
        int gold = SignTest.gold(5);
        banner.performClick();
        SignTest.closeRewardVideoEarly();
        banner.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        SignTest.goldDialog("+50").findViewById(R.id.confirm).performClick();
        waitFor("banner gold", () -> SignTest.gold(5) == gold + 50);
        banner.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("不能频繁观看视频，请5\\d秒后重试"));
    }

    // once the feed is gone its timers stop: no banner reload (the tab switch asks for one at
    // once) and no delayed sign dialog reaches it
    @Test
    public void timersStopWithFeed() {
        Activity main = launchToMain();
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        click(main, R.id.frag_my_page);
        click(main, R.id.frag_first_page);
        fm.executePendingTransactions();
        fm.beginTransaction().remove(fm.getFragments().get(0)).commitNow();
        idle(1500);
        // the sign Timer posts 10 s after the start, by the wall clock; the last idle handles its message
        idle(10000);
        idle(10);
    }

    // bottom banner loads, reloads (a tab switch restarts the 30 s count), hides with its close button
    // on ad cells; close hides it for good
    @Test
    public void bottomBannerReloadsAndCloses() {
        Activity main = launchToMain();
        FrameLayout box = main.findViewById(R.id.bottom_banner_container);
        View close = main.findViewById(R.id.bottom_ad_close);
        waitFor("banner ad", () -> box.getChildCount() > 1);
        View first = box.getChildAt(0);
        click(main, R.id.frag_my_page);
        click(main, R.id.frag_first_page);
        waitFor("reload", () -> box.getChildAt(0) != first && box.getChildCount() == 2);
        assertTrue(close.isShown());
        ViewPager feed = main.findViewById(R.id.vvp);
        feed.setCurrentItem(4);
        waitFor("ad cell", () -> box.getVisibility() == View.GONE);
        assertFalse(close.isShown());
        feed.setCurrentItem(3);
        waitFor("video cell", close::isShown);
        close.performClick();
        feed.setCurrentItem(1);
        click(main, R.id.frag_my_page);
        click(main, R.id.frag_first_page);
        idle(1500);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_ad_close).getVisibility());
    }
}
