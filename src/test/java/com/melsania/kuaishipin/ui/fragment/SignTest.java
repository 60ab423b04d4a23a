package com.melsania.kuaishipin.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignTest extends AppHarness {

    static int gold(int type) {
        try {
            int sum = 0;
            for (JsonElement r : ask("user/userGoldDetails", MyApplication.getRequestBodyBean().token, Map.of())
                    .getAsJsonObject("data").getAsJsonArray("goldRecords")) {
                sum += r.getAsJsonObject().get("type").getAsInt() == type ? r.getAsJsonObject().get("amount").getAsInt() : 0;
            }
            return sum;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Dialog goldDialog(String gold) {
        Dialog[] found = {null};
        waitFor("dialog " + gold, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(R.id.gold);
                if (d.isShowing() && t != null && gold.equals(t.getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    // the reward video shows as a dialog with the word 广告; back closes it before its reward, as a user does
    static void closeRewardVideoEarly() {
        waitFor("reward video", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View v = d == null || !d.isShowing() ? null : ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            return v instanceof TextView && "广告".contentEquals(((TextView) v).getText());
        });
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(100);
    }

    private static void awayFor(Activity main, int seconds) {
        click(main, R.id.frag_my_page);
        idle(100);
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        click(main, R.id.frag_first_page);
    }

    /** Signed in today, the first card counts down from 1:00; after a minute away it is due. */
    private static TextView firstCardDue(Activity main) {
        MyApplication.getUserBean().userSignModel.haveSign = true;
        TextView clock = main.findViewById(R.id.clock);
        waitFor("countdown", () -> clock.getText().toString().matches("1:00|0:5\\d"));
        awayFor(main, 60);
        return clock;
    }

    // daily sign dialog 10 s after start → claim → gold/addSignGold at multiple 1, gold added
    @Test
    public void dailySignClaim() {
        launchToMain();
        Dialog d = goldDialog("+200");
        assertEquals("签到成功", ((TextView) d.findViewById(R.id.title)).getText().toString());
        int before = MyApplication.getGold();
        d.findViewById(R.id.confirm).performClick();
        assertEquals(before + 200, MyApplication.getGold());
        waitFor("sign gold", () -> gold(3) == 200);
    }

    // watching the whole reward video doubles the sign gold, shown in a gold dialog
    @Test
    public void dailySignVideoDoubles() {
        launchToMain();
        goldDialog("+200").findViewById(R.id.confirmTimes).performClick();
        Dialog d = goldDialog("+400");
        assertEquals(View.GONE, d.findViewById(R.id.confirmTimesCon).getVisibility());
        waitFor("sign gold", () -> gold(3) == 400);
    }

    // a reward video closed before its reward still pays the sign gold, at multiple 1
    @Test
    public void dailySignVideoClosedEarlyPaysOnce() {
        launchToMain();
        goldDialog("+200").findViewById(R.id.confirmTimes).performClick();
        closeRewardVideoEarly();
        goldDialog("+200");
        waitFor("sign gold", () -> gold(3) == 200);
    }

    // a double tap on 领取 opens two dialogs; the second claim restarts the clock, only the new count shows
    @Test
    public void signCardClaimedTwice() {
        Activity main = launchToMain();
        TextView clock = firstCardDue(main);
        clock.performClick();
        clock.performClick();
        goldDialog("+100").findViewById(R.id.confirm).performClick();
        idle(500);
        goldDialog("+100").findViewById(R.id.confirm).performClick();
        idle(700);
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("10:00|9:5\\d"));
    }

    // the clock counts down (user waits on My page), 领取 → claim; the next card counts down → multiply
    @Test
    public void signCardClock() {
        Activity main = launchToMain();
        TextView clock = firstCardDue(main);
        assertEquals("领取", clock.getText().toString());
        clock.performClick();
        goldDialog("+100").findViewById(R.id.confirm).performClick();
        waitFor("next card", () -> clock.getText().toString().matches("5:00|4:5\\d"));
        waitFor("card gold", () -> gold(4) == 100);
        awayFor(main, 300);
        assertEquals("领取", clock.getText().toString());
        click(main, R.id.ad_clock);
        goldDialog("+150").findViewById(R.id.confirmTimes).performClick();
        goldDialog("+300");
        assertTrue(clock.getText().toString().matches("10:00|9:5\\d"));
        waitFor("card gold", () -> gold(4) == 400);
    }
}
