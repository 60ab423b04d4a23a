/*
 * Robolectric tests of the app start through SplashActivity. They drive the first-launch agreement
 * dialog, its links and exit, refused permissions, a stored token, a one-video feed and teardown
 * of the retry timer. State is set up in MMKV before each launch: IS_FIRST_APP "" makes the
 * agreement dialog appear, while "1" skips it. A successful start always starts
 * OpenScreenADVActivity and then MainActivity, in that order.
 */
package com.melsania.kuaishipin.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.MainActivity;
import com.melsania.kuaishipin.ui.activity.OpenScreenADVActivity;
import com.melsania.kuaishipin.ui.activity.SplashActivity;
import com.melsania.kuaishipin.ui.activity.WebViewActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {
    /**
     * The default MMKV instance, the same store the tests read TOKEN and IS_FIRST_APP back from.
     */
    private final MMKV kv = MMKV.defaultMMKV();

    private SplashActivity splash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Builds the splash from the package's launcher intent; setup runs it through create,
        // start and resume.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    // the start after the agreement, where the user refuses both permissions it asks for
    private SplashActivity refuse(String first, String second) {
        // IS_FIRST_APP "1" skips the agreement; both permissions are denied, the splash must ask
        // for exactly those two, and both results are answered as denied.
        kv.encode("IS_FIRST_APP", "1");
        shadowOf(app).denyPermissions(first, second);
        SplashActivity splash = splash();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        return splash;
    }

    // first launch, agree → token, configs, device, feed, splash ad, MainActivity
    @Test
    public void firstLaunchAgreeToMain() throws Exception {
        kv.encode("IS_FIRST_APP", "");
        kv.encode("TOKEN", "");
        splash();
        // Agreeing stores IS_FIRST_APP "1", then the start opens the splash ad and then
        // MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("1", kv.decodeString("IS_FIRST_APP"));
        waitFor("splash ad", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(next() instanceof OpenScreenADVActivity);
        waitFor("main", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(next() instanceof MainActivity);
        // The stored token must equal the in-memory one and be accepted by the server, whose code
        // "0" marks success.
        String token = kv.decodeString("TOKEN");
        assertEquals(token, MyApplication.getRequestBodyBean().token);
        assertEquals("0", ask("user/userDetails", token, Map.of()).get("code").getAsString());
    }

    // agreement links open WebViewActivity and keep the dialog; exit finishes the splash
    @Test
    public void agreementLinksAndExit() {
        kv.encode("IS_FIRST_APP", "");
        SplashActivity splash = splash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // Each row holds the link text in the dialog, the expected title extra and the path
        // segment the url must end with.
        String[][] links = {{"《用户服务协议》", "用户协议", "agreement"}, {"《隐私政策》", "隐私政策", "privacy"}};
        for (String[] link : links) {
            int at = text.toString().indexOf(link[0]);
            // The first span found at the link's first character is clicked directly on the
            // content view.
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
            Intent web = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(link[1], web.getStringExtra("title"));
            assertTrue(web.getStringExtra("url").endsWith("/video/" + link[2] + "/"));
            assertTrue(dialog.isShowing());
        }
        // Exit finishes the splash and dismisses the dialog, leaves IS_FIRST_APP empty and starts
        // no activity.
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals("", kv.decodeString("IS_FIRST_APP"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // base permissions refused for good → "权限申请" dialog, "去设置" opens the app's settings
    @Test
    public void permissionRefusedOpensSettingsDialog() {
        SplashActivity splash = refuse(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The settings dialog appears only after 10 ms of idling.
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("权限申请", ((TextView) dialog.findViewById(R.id.title_view)).getText().toString());
        // cancel_btn opens the app-details settings for this package while the splash stays open.
        dialog.findViewById(R.id.cancel_btn).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(splash.isFinishing());
    }

    // location refused → a failed fix; the device goes up with no place and the start reaches MainActivity
    @Test
    public void locationRefusedStillReachesMain() {
        refuse(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clears any starts queued so far, so the next two must be the splash ad and then main.
        shadowOf(app).clearNextStartedActivities();
        waitFor("splash ad", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(next() instanceof OpenScreenADVActivity);
        waitFor("main", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(next() instanceof MainActivity);
    }

    // with a stored TOKEN the start asks user/userDetails and keeps that user
    @Test
    public void storedTokenUsesUserDetails() throws Exception {
        // A fresh token is fetched from the server and stored both in MMKV and in memory before
        // launch; the start must keep it and load the user whose id it carries.
        JsonObject other = ask("user/getUserToken", "", Map.of()).getAsJsonObject("data");
        String token = other.get("token").getAsString();
        kv.encode("IS_FIRST_APP", "1");
        kv.encode("TOKEN", token);
        MyApplication.getRequestBodyBean().token = token;
        splash();
        String id = other.getAsJsonObject("userInfo").get("id").getAsString();
        waitFor("user details", () -> id.equals(MyApplication.getUserBean().id));
        waitFor("splash ad", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(token, kv.decodeString("TOKEN"));
        assertEquals(id, MyApplication.getUserBean().id);
    }

    // an index feed of exactly one video still leads on to the splash ad
    @Test
    public void oneVideoFeedLeavesSplash() {
        kv.encode("IS_FIRST_APP", "1");
        // The requested feed page size is 1, so the index feed returns a single video.
        MyApplication.getRequestBodyBean().size = 1;
        splash();
        waitFor("splash ad", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(next() instanceof OpenScreenADVActivity);
    }

    // leaving the splash before it moves on stops its 10 s retries
    @Test
    public void leavingSplashStopsRetries() {
        kv.encode("IS_FIRST_APP", "1");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The retry Timer is read from the splash's "timer" field before teardown, then must be
        // cancelled once the splash is destroyed.
        Timer retries = (Timer) field(splash.get(), "timer");
        splash.pause().stop().destroy();
        assertCancelled(retries);
    }
}
