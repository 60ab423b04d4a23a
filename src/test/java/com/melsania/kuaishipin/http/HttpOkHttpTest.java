/*
 * Drives both request kinds of the HTTP client into failure, first with an unknown route on the
 * running stub server and then with the server stopped. Each failure must reach the callback on
 * the test thread with a message.
 */
package com.melsania.kuaishipin.http;

import com.melsania.kuaishipin.AppHarness;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HttpOkHttpTest extends AppHarness {
    // An error status, then no server at all: both request kinds tell their caller, on the main thread
    @Test
    public void failuresReachCallerOnMainThread() {
        assertEquals("no route no/route", failure("no/route", false));
        assertEquals("no route no/route", failure("no/route", true));
        // Once the server is stopped, the remaining calls in this test find no server.
        SERVER.stop();
        assertTrue(failure("config/getGlobalConfig", false).length() > 0);
        assertTrue(failure("config/getGlobalConfig", true).length() > 0);
    }

    private static String failure(String url, boolean secret) {
        // Slot 0 holds the message and slot 1 the thread the callback ran on; an array lets the
        // anonymous class write to them.
        Object[] heard = new Object[2];
        HttpOkHttp.OkHttpCallBack callBack = new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String data) {
                // A success only records the thread, so failure returns null and the checks on it
                // fail.
                heard[1] = Thread.currentThread();
            }

            @Override
            public void requestFailure(String errorMsg) {
                heard[0] = String.valueOf(errorMsg);
                heard[1] = Thread.currentThread();
            }
        };
        if (secret) {
            HttpOkHttp.getInstance().requestPostSecret(url, "{}", callBack);
        } else {
            HttpOkHttp.getInstance().requestPost(url, "{}", callBack);
        }
        // waitFor runs the main looper, so callbacks posted to it run on this thread; assertSame
        // then proves they were not made on a network thread.
        waitFor(url, () -> heard[1] != null);
        assertSame(Thread.currentThread(), heard[1]);
        return (String) heard[0];
    }
}
