package com.melsania.kuaishipin.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignTest extends AppHarness {

    @Before
    public void freshUser() {
        MMKV.defaultMMKV().encode("TOKEN", "");
        MyApplication.getRequestBodyBean().token = "";
    }

    private static int serverGold() {
        try {
            return ask("user/userDetails", MyApplication.getRequestBodyBean().token, Map.of())
                    .getAsJsonObject("data").get("goldAmount").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Dialog goldDialog(String gold) {
        waitFor("dialog " + gold, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.gold);
            return t != null && d.isShowing() && gold.equals(t.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void countDown(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    // J8: daily sign dialog 10 s after start → claim → gold/addSignGold at multiple 1
    @Test
    public void dailySignClaim() {
        launchToMain();
        Dialog d = goldDialog("+200");
        assertEquals("签到成功", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.confirm).performClick();
        assertEquals(200, MyApplication.getGold());
        waitFor("server gold", () -> serverGold() == 200);
    }

    // J8: watching the whole reward video doubles the sign gold, shown in a gold dialog
    @Test
    public void dailySignVideoDoubles() {
        launchToMain();
        goldDialog("+200").findViewById(R.id.confirmTimes).performClick();
        Dialog d = goldDialog("+400");
        assertEquals(View.GONE, d.findViewById(R.id.confirmTimesCon).getVisibility());
        assertEquals(400, MyApplication.getGold());
        waitFor("server gold", () -> serverGold() == 400);
    }

    // J8 rule: a reward video closed before its reward still pays the sign gold, at multiple 1
    @Test
    public void dailySignVideoClosedEarlyPaysOnce() {
        launchToMain();
        TTRewardVideoAd.closeNextBeforeReward = true;
        goldDialog("+200").findViewById(R.id.confirmTimes).performClick();
        goldDialog("+200");
        assertEquals(200, MyApplication.getGold());
        waitFor("server gold", () -> serverGold() == 200);
    }

    // J9: sign-card clock counts down, then 领取 → claim; the next card counts down → multiply
    @Test
    public void signCardClock() {
        Activity main = launchToMain();
        MyApplication.getUserBean().userSignModel.haveSign = true;
        TextView clock = main.findViewById(R.id.clock);
        waitFor("countdown", () -> clock.getText().toString().matches("1:00|0:5\\d"));
        countDown(60);
        assertEquals("领取", clock.getText().toString());
        clock.performClick();
        goldDialog("+100").findViewById(R.id.confirm).performClick();
        waitFor("next card", () -> clock.getText().toString().matches("5:00|4:5\\d"));
        waitFor("server gold", () -> serverGold() == 100);
        countDown(300);
        assertEquals("领取", clock.getText().toString());
        click(main, R.id.ad_clock);
        goldDialog("+150").findViewById(R.id.confirmTimes).performClick();
        goldDialog("+300");
        assertTrue(clock.getText().toString().matches("10:00|9:5\\d"));
        assertEquals(400, MyApplication.getGold());
        waitFor("server gold", () -> serverGold() == 400);
    }
}
