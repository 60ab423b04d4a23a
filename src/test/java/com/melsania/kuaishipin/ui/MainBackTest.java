/*
 * Checks the main screen's double back to exit. Two presses 2.1 s apart each show the prompt and
 * leave the activity running, because the window has passed; a third press right after the second
 * calls System.exit(0). A security manager that refuses the exit permission turns the exit into a
 * SecurityException, and finally removes it again.
 */
package com.melsania.kuaishipin.ui;

import android.app.Activity;
import android.view.KeyEvent;

import com.melsania.kuaishipin.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MainBackTest extends AppHarness {

    // back prompts 再按一次退出程序, again after 2 s, and a second back within 2 s exits
    @SuppressWarnings("removal")
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Activity main = launchToMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int press = 0; press < 2; press++) {
            if (press > 0) {
                // 2.1 s of looper time puts the second press just past the 2 s window, so it
                // prompts again instead of exiting.
                idle(2100);
            }
            ShadowToast.reset();
            // true means the key was consumed.
            assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(main.isFinishing());
        // System.exit would end the test JVM: a security manager turns it into an exception here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
                if (p.getName().startsWith("exitVM")) throw new SecurityException(p.getName());
            }
        });
        try {
            // This press comes right after the second, inside the window.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("a second back within 2 s did not exit");
        } catch (SecurityException e) {
            // exitVM.0 is the permission name for exit status 0.
            assertEquals("exitVM.0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
