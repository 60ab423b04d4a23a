/*
 * Base OkHttp callback that reads the response body on the network thread and hands it to
 * onSuccess or onFailure on the main thread, depending on whether the HTTP status is successful.
 * Subclasses still implement OkHttp's onFailure(Call, IOException) for transport errors.
 */
package com.melsania.kuaishipin.http;

import android.os.Handler;

import com.melsania.kuaishipin.MyApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpCallBack implements Callback {

    abstract public void onSuccess(String data);

    abstract public void onFailure(String data);

    /**
     * Built from MyApplication.sContext, so that context must be set before any callback is
     * created.
     */
    Handler mainHandler = new Handler(MyApplication.sContext.getMainLooper());

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (response != null && response.isSuccessful()) {
            // The body is read here, off the main thread, and only the resulting string is posted.
            final String data = response.body().string();
            //main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(data);
                }
            });

        } else {
            // Non-2xx replies still pass their body text, not the status code.
            final String data = response.body().string();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(data);
                }
            });
        }
    }
}
