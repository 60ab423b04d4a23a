/*
 * Shared steps for the money tests: finding the my-page view, logging in through the WeChat login
 * screen, opening the new-user red packet, reaching the withdrawal screen, withdrawing, and
 * reading server state back. withdrawalScreen chains the other steps in a fixed order: launch to
 * main, close the red packet, switch to the my-page tab, log in from the head view, then tap
 * confirm. Subclasses call these helpers from their tests.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;
import com.melsania.kuaishipin.ui.fragment.MyPageFrag;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the my-page, login and withdrawal tests share. */
abstract class MoneyFlow extends AppHarness {
    /**
     * Picks the first MyPageFrag among the activity's attached fragments and returns its root
     * view; get() throws NoSuchElementException when none is attached.
     */
    static View myPage(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyPageFrag).findFirst().get().getView();
    }

    void login(View opener) {
        opener.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The click must have started WechatLoginActivity; that same intent is then built into a
        // live activity so its login button can be clicked.
        assertEquals(WechatLoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WechatLoginActivity> login = Robolectric.buildActivity(WechatLoginActivity.class, intent).setup();
        click(login.get(), R.id.login);
        next();
        // The login screen has to finish before its controller is paused, stopped and destroyed,
        // so the caller continues on the screen that opened it.
        waitFor("login screen closes", login.get()::isFinishing);
        login.pause().stop().destroy();
    }

    static Dialog redPacket(Activity main) {
        ViewPager feed = main.findViewById(R.id.vvp);
        // The feed must hold at least two pages before page 1 can be selected; the latest dialog
        // after that switch is taken to be the red packet.
        waitFor("feed", () -> feed.getAdapter().getCount() > 1);
        feed.setCurrentItem(1);
        Dialog packet = ShadowDialog.getLatestDialog();
        packet.findViewById(R.id.open).performClick();
        // Returns only once the packet's step2 view is visible, so callers can use its close or
        // confirm buttons straight away.
        waitFor("new-user gold", () -> packet.findViewById(R.id.step2).getVisibility() == View.VISIBLE);
        return packet;
    }

    Activity withdrawalScreen() {
        Activity main = launchToMain();
        // The red packet is dismissed first, so later getLatestDialog calls do not find it.
        redPacket(main).findViewById(R.id.close).performClick();
        View my = myPage(main);
        click(main, R.id.frag_my_page);
        login(my.findViewById(R.id.head_view));
        // After login, confirm on my page leads to the withdrawal activity; the screen is ready
        // once type1 is visible.
        my.findViewById(R.id.confirm).performClick();
        Activity cm = next();
        waitFor("products", () -> cm.findViewById(R.id.type1).getVisibility() == View.VISIBLE);
        return cm;
    }

    static void withdraw(Activity cm) {
        click(cm, R.id.convert);
        // cancel_btn in the dialog that follows the convert click carries the withdrawal on;
        // success is detected only by the "提现成功" toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        waitFor("withdrawn", () -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Holds the pressed state only for the duration of the click, then releases it.
     */
    static void press(CheckBox box) {
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /**
     * Asks the route with the app's current token and returns its "data" object; checked failures
     * are rethrown unchecked so waitFor lambdas can call this.
     */
    static JsonObject data(String route) {
        try {
            return ask(route, MyApplication.getRequestBodyBean().token, Map.of()).getAsJsonObject("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
