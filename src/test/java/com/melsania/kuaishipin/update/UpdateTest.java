/*
 * Checks the update dialog that MainActivity shows at start. The first start shows an optional
 * update; its update button closes the dialog and hands the downloaded apk to the installer. After
 * SERVER's seed is switched to type "1", a second start shows a forced update. Here the dialog
 * cannot be cancelled and stays open after the click.
 */
package com.melsania.kuaishipin.update;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppHarness {

    /** The server replacement exposes no setter for its seed: switches appVersion.type in its loaded seed. */
    private static void seedUpdateType(String type) {
        ((JsonObject) field(field(SERVER, "state"), "seed")).getAsJsonObject("appVersion").addProperty("type", type);
    }

    // optional update at MainActivity start downloads the apk and starts its install; then a forced one (type "1")
    @Test
    public void updateAtMainStart() throws Exception {
        launchToMain();
        // The first dialog shown after start is taken to be the update dialog.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.no_update).getVisibility());
        assertTrue(shadowOf(optional).isCancelable());
        optional.findViewById(R.id.update).performClick();
        assertFalse(optional.isShowing());
        // The apk download finishes asynchronously, so the test waits for the install activity to
        // start.
        waitFor("install", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        try (InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
            // The bytes read back through the content URI must match the server's apk file byte
            // for byte; the path is relative to the working directory.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/app-1.1.0.apk")), apk.readAllBytes());
        }

        // The seed is changed before the second start, so the version check made at that start
        // sees the forced type.
        seedUpdateType("1");
        start(MainActivity.class);
        // This waits for a dialog other than the optional one, which is still the latest until the
        // new dialog shows.
        waitFor("forced dialog", () -> ShadowDialog.getLatestDialog() != optional);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.no_update).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.update).performClick();
        // Unlike the optional dialog, which closed on the same click, the forced dialog stays
        // showing.
        assertTrue(forced.isShowing());
    }
}
