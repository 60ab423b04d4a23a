package com.melsania.kuaishipin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsania.kuaishipin.utils.ActivityUtils;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the server replacement on 127.0.0.1 (one per test JVM; surefire
 * forks a JVM per test class), the base URL setting pointed at it, permissions granted, a location
 * fix, and media the player can open. Started activities are built with {@link #next()}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final StubServer SERVER;

    static {
        try {
            SERVER = StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("kuaishipin.base_url", SERVER.baseUrl());
    }

    protected Application app;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The app's process ends with the test (MainActivity leaves by System.exit): no activity is alive after it. */
    @After
    public void endProcess() throws Exception {
        Field alive = ActivityUtils.class.getDeclaredField("activities");
        alive.setAccessible(true);
        ((List<?>) alive.get(ActivityUtils.get())).clear();
    }

    /** Runs the main looper (and lets the network and timer threads work) until cond holds. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(10);
        }
    }

    /** Moves the main looper's clock on by ms, and lets other threads run as long. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return build(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the activity that the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return build(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the launcher through splash and splash ad to MainActivity, agreement accepted before. */
    protected Activity launchToMain() {
        MMKV.defaultMMKV().encode("IS_FIRST_APP", "1");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        build(com.melsania.kuaishipin.ui.activity.SplashActivity.class, launch);
        waitFor("splash ad screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity ad = next();
        waitFor("main screen", () -> shadowOf(app).peekNextStartedActivity() != null || ad.isFinishing());
        return next();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
    }

    /** Reads a private field, e.g. a timer that nothing on the screen shows. */
    protected static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A cancelled Timer takes no more work. */
    protected static void assertCancelled(Timer timer) {
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    /** Asks the server replacement directly (plain routes), e.g. to check what it now holds. */
    protected static JsonObject ask(String route, String token, Map<String, Object> param) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.add("param", new Gson().toJsonTree(param));
        Request request = new Request.Builder().url(SERVER.baseUrl() + route)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(r.body().string(), JsonObject.class);
        }
    }
}
