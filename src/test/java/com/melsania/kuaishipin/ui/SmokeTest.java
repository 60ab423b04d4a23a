package com.melsania.kuaishipin.ui;

import android.app.Activity;

import com.melsania.kuaishipin.AppHarness;
import com.melsania.kuaishipin.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SmokeTest extends AppHarness {
    @Test
    public void startsToMain() {
        Activity main = launchToMain();
        assertTrue(main instanceof MainActivity);
        idle(2000);
    }
}
