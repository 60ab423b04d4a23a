/*
 * Robolectric tests of the settings screen. settingsRows walks the rows in order from my page:
 * cache size and clearing, copying the contact number, the about page and its agreement links, a
 * manual update check that must open a new dialog, and logout, which clears the token and resets
 * my page. currentVersionToast sets the client version to the latest one so that a manual check
 * only toasts.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.SettingActivity;
import com.melsania.kuaishipin.ui.fragment.MyPageFrag;
import com.melsania.kuaishipin.ui.activity.WebViewActivity;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppHarness {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent; a null title means that intent carries no "title" extra.
     */
    private void assertStarted(Class<?> cls, String title) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
    }

    // 我的 → 设置: cache size and clearing, contact copy, about, update check, logout
    @Test
    public void settingsRows() throws Exception {
        Activity main = launchToMain();
        // Waits for the startup update dialog first, so the dialog read after the cache tap is the
        // clear-cache one.
        waitFor("start update dialog", () -> ShadowDialog.getLatestDialog() != null);
        File cached = new File(app.getCacheDir(), "cached.bin");
        // 3000 zero bytes make the cache non-empty, so its size is shown in KB, for example
        // "2.93KB".
        Files.write(cached.toPath(), new byte[3000]);
        click(main, R.id.frag_my_page);
        // Same lookup as MoneyFlow.myPage; the view is kept to check the name and gold after
        // logout.
        View my = ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyPageFrag).findFirst().get().getView();
        TextView name = my.findViewById(R.id.name);
        // Gold is added while the user is still a guest, whose name starts with "游客".
        MyApplication.addGold("200");
        assertTrue(name.getText().toString().startsWith("游客"));
        click(main, R.id.setting);
        Activity setting = next();
        assertTrue(text(setting, R.id.cache).matches("[0-9.]+KB"));
        click(setting, R.id.cache_con);
        Dialog clean = ShadowDialog.getLatestDialog();
        // cancel_btn confirms clearing: the size reads "0", a done toast shows and the planted
        // file is deleted.
        clean.findViewById(R.id.cancel_btn).performClick();
        assertEquals("0", text(setting, R.id.cache));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        click(setting, R.id.help_con);
        assertEquals("12345678", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        click(setting, R.id.about_con);
        Activity about = next();
        assertEquals("版本号：1.0.0", text(about, R.id.version));
        click(about, R.id.userAgreement);
        assertStarted(WebViewActivity.class, "用户协议");
        click(about, R.id.privacyAgreement);
        assertStarted(WebViewActivity.class, "隐私政策");

        click(setting, R.id.update_con);
        // Waits until the latest dialog differs from the clear-cache dialog, which shows that the
        // update check opened a new one.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != clean);
        assertEquals("发现新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        click(setting, R.id.exit);
        // Logout empties the token both in memory and under TOKEN in MMKV, and starts login
        // without a title extra.
        assertEquals("", MyApplication.getRequestBodyBean().token);
        assertEquals("", MMKV.defaultMMKV().decodeString("TOKEN"));
        assertStarted(WechatLoginActivity.class, null);
        // After 10 ms my page shows an empty name and "0" gold.
        idle(10);
        assertEquals("", name.getText().toString());
        assertEquals("0", ((TextView) my.findViewById(R.id.money_value)).getText().toString());
    }

    // a current client's manual check only toasts 已经是最新版本了 (seed latest is 1.1.0)
    @Test
    public void currentVersionToast() {
        // The client version equals the latest one the server returns, so no dialog may be shown
        // at all.
        MyApplication.getRequestBodyBean().versionName = "1.1.0";
        Activity setting = start(SettingActivity.class);
        click(setting, R.id.update_con);
        waitFor("toast", () -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
