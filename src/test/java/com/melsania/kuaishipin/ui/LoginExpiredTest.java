/*
 * Starts the app with a token the server does not know. Although several requests fail, the
 * expired answer must open the login screen for result only once, with one toast. The test then
 * logs in through that screen, restores the stale token and checks that a single request both
 * reports the expiry message to its caller and opens login again from the splash activity.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.content.Intent;

import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.ui.activity.SplashActivity;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;
import com.melsania.kuaishipin.utils.StringUtils;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginExpiredTest extends AppHarness {
    // a token the server no longer knows (8181014 on several requests) opens login once, with its message,
    // and again when it expires after a new login
    @Test
    public void expiredTokenOpensLoginOnce() {
        MMKV.defaultMMKV().encode("IS_FIRST_APP", "1");
        // The stale token is both stored and set in the shared request body, so startup requests
        // use it.
        MMKV.defaultMMKV().encode("TOKEN", "stale");
        MyApplication.getRequestBodyBean().token = "stale";
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor("login", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Extra time lets further stale-token requests fail, so the single-launch check covers
        // them too.
        idle(1500);
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(WechatLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Request code 1 and no second start for result from the splash activity.
        assertEquals(1, login.requestCode);
        assertEquals(null, shadowOf(splash).getNextStartedActivityForResult());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());

        // after a new login the session expires again: login opens once more, and the caller hears of it
        ActivityController<WechatLoginActivity> again = Robolectric.buildActivity(WechatLoginActivity.class, login.intent).setup();
        // next() builds the activity the click started, and the test then waits for the login
        // screen to finish.
        again.get().findViewById(R.id.login).performClick();
        next();
        waitFor("login screen closes", again.get()::isFinishing);
        // Takes the finished login screen through the rest of its lifecycle before the expiry is
        // triggered again.
        again.pause().stop().destroy();
        // Going back to the stale token makes the next request expire as well.
        MyApplication.getRequestBodyBean().token = "stale";
        String[] heard = {null};
        HttpOkHttp.getInstance().requestPost("user/userDetails", StringUtils.toJson(MyApplication.getRequestBodyBean()),
                new HttpOkHttp.OkHttpCallBack() {
                    @Override
                    public void requestSuccess(String data) {
                    }

                    @Override
                    public void requestFailure(String errorMsg) {
                        heard[0] = errorMsg;
                    }
                });
        waitFor("expired answer", () -> heard[0] != null);
        assertEquals("登录已过期，请重新登录", heard[0]);
        // The second expiry again starts login for result from the splash activity.
        assertEquals(WechatLoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
