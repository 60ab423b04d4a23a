package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.content.Intent;

import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.ui.activity.SplashActivity;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginExpiredTest extends AppHarness {
    // J15 rule: a token the server no longer knows (8181014 on several requests) opens login once, with its message
    @Test
    public void expiredTokenOpensLoginOnce() {
        MMKV.defaultMMKV().encode("IS_FIRST_APP", "1");
        MMKV.defaultMMKV().encode("TOKEN", "stale");
        MyApplication.getRequestBodyBean().token = "stale";
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor("login", () -> shadowOf(app).peekNextStartedActivity() != null);
        idle(1500);
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(WechatLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
        assertEquals(null, shadowOf(splash).getNextStartedActivityForResult());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
