/*
 * Runs WeChat login from my page through the shared MoneyFlow helpers. The head view opens login,
 * the two agreement links must start the web screen with their titles, and "jump" closes the
 * screen before the real login. Afterwards the request body's token must match the one stored
 * under "TOKEN". The server's user details must also show a logged-in WeChat user whose nickname
 * appears on my page.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.WebViewActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends MoneyFlow {
    // agreement links, "jump", then WeChat login keeps the token, refreshes my page and closes the screen
    @Test
    public void wechatLogin() {
        Activity main = launchToMain();
        // The my page view is looked up before the tab click, and its head view is clicked after
        // the tab is shown.
        View my = myPage(main);
        click(main, R.id.frag_my_page);
        my.findViewById(R.id.head_view).performClick();
        Activity login = next();
        click(login, R.id.userAgreement);
        assertWeb("用户协议");
        click(login, R.id.privacyAgreement);
        assertWeb("隐私政策");
        click(login, R.id.jump);
        assertTrue(login.isFinishing());
        login(my.findViewById(R.id.head_view));
        assertEquals("微信登录成功", ShadowToast.getTextOfLatestToast());
        String token = MyApplication.getRequestBodyBean().token;
        assertEquals(token, MMKV.defaultMMKV().decodeString("TOKEN"));
        JsonObject user = data("user/userDetails");
        assertTrue(user.get("hasLogin").getAsBoolean());
        assertTrue(user.get("nickname").getAsString().startsWith("微信用户"));
        assertFalse(user.get("nickname").getAsString().endsWith("null"));
        assertEquals(user.get("nickname").getAsString(), ((TextView) my.findViewById(R.id.name)).getText().toString());
    }

    /**
     * Takes the next started activity off the queue, so each call checks only the screen that the
     * preceding click started.
     */
    private void assertWeb(String title) {
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
    }
}
