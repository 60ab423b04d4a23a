package com.melsania.kuaishipin.ui;

import android.provider.Settings;
import com.melsania.kuaishipin.AppHarness;
import com.tencent.mmkv.MMKV;
import org.junit.Test;

public class ZzLeakProbeTest extends AppHarness {
    @Test
    public void a() {
        System.out.println("PROBE a TOKEN=" + MMKV.defaultMMKV().decodeString("TOKEN") + " aid=" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        MMKV.defaultMMKV().encode("TOKEN", "leak");
    }
    @Test
    public void b() {
        System.out.println("PROBE b TOKEN=" + MMKV.defaultMMKV().decodeString("TOKEN") + " aid=" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        MMKV.defaultMMKV().encode("TOKEN", "leak");
    }
}
