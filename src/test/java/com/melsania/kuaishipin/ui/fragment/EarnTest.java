/*
 * Drives the app through AppHarness to check two ways of earning gold, end to end. The first test
 * checks that a filled watch bar pays 20 gold. The second checks that the new-user red packet on
 * the first swipe pays 6000 and leads on to ConvertMoneyActivity. Each test checks the amount
 * three ways: in the UI, in MyApplication's gold, and in the records from user/userGoldDetails,
 * summed by type through SignTest.gold (1 for watch gold, 2 for the red packet).
 */
package com.melsania.kuaishipin.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.ConvertMoneyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EarnTest extends AppHarness {

    // the bar grows while the video plays; full bar → gold/addWatchGold → "+20" fades
    @Test
    public void watchBarPaysGold() {
        Activity main = launchToMain();
        // This takes the first fragment of the main activity to be FirstPageFrag; any other
        // fragment at index 0 makes the cast throw.
        FirstPageFrag frag = (FirstPageFrag) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        waitFor("bar grows", () -> frag.progress >= 400);
        ShadowChoreographer.setPaused(true);
        // Jumping the progress close to full lets the bar fill without the test waiting out the
        // whole watch.
        frag.progress = 19800;
        TextView add = main.findViewById(R.id.add_gold);
        waitFor("+gold", () -> add.getVisibility() == View.VISIBLE);
        assertEquals("+20", add.getText().toString());
        assertEquals(20, MyApplication.getGold());
        // The records are polled because they can lag behind the local gold checked just above.
        waitFor("watch gold", () -> SignTest.gold(1) == 20);
        // After the payout the bar must have restarted, so progress falls back below 2000.
        assertTrue(frag.progress < 2000);
        waitFor("fade", () -> add.getVisibility() == View.GONE);
    }

    // first swipe → red packet → open (double tap: the server refuses the second claim) → amount → withdrawal
    @Test
    public void newUserRedPacketOnFirstSwipe() {
        Activity main = launchToMain();
        ViewPager pager = main.findViewById(R.id.vvp);
        // Page 1 must exist before the swipe, so the feed needs more than two pages.
        waitFor("feed", () -> pager.getAdapter().getCount() > 2);
        pager.setCurrentItem(1);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.open).performClick();
        // The second click is the double tap; the wait below expects the refusal toast, and the
        // amounts stay at one claim of 6000, not 12000.
        d.findViewById(R.id.open).performClick();
        waitFor("amount", () -> d.findViewById(R.id.step2).getVisibility() == View.VISIBLE
                && "已经领取过新人红包".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6000", ((TextView) d.findViewById(R.id.content)).getText().toString());
        assertEquals(6000, MyApplication.getGold());
        assertEquals(6000, SignTest.gold(2));
        d.findViewById(R.id.confirm).performClick();
        assertTrue(next() instanceof ConvertMoneyActivity);
    }
}
