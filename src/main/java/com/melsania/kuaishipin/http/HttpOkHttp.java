/*
 * A single shared client posts JSON to the app server and turns each reply into a success or
 * failure callback. Both request methods send to BaseUrl plus a path and parse the code field of
 * the reply. They open the login screen for two codes, and on code 0 they pass on the full reply
 * text. requestPostSecret also encodes the request body and decodes the reply before parsing.
 * jumpLoginBreak is shared by all requests, so the login screen opens once until
 * resetJumpLoginBreak is called.
 */
package com.melsania.kuaishipin.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsania.kuaishipin.base.DesCbcUtil;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.ui.activity.WechatLoginActivity;
import com.melsania.kuaishipin.utils.ActivityUtils;
import com.melsania.kuaishipin.utils.Logger;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.T;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

public class HttpOkHttp {
    private static final String TAG = "HttpOkHttp";
    // 服务器地址，可用系统属性 kuaishipin.base_url 指向别的服务器
    private static final String BaseUrl = System.getProperty("kuaishipin.base_url", "https://api.example/");

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and JVM class
     * initialisation makes that happen exactly once.
     */
    private static class HttpOkHttpInstance {
        private static final HttpOkHttp INSTANCE = new HttpOkHttp();
    }

    private HttpOkHttp() {
    }

    public static HttpOkHttp getInstance() {
        return HttpOkHttpInstance.INSTANCE;
    }

    private static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");
    /**
     * One OkHttpClient serves every request of the singleton.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Set after the login screen is opened for a login code; while true, further such replies only
     * report failure.
     */
    private boolean jumpLoginBreak = false;

    // 重新登录成功后调用：登录再次过期时会再打开登录页
    public void resetJumpLoginBreak() {
        jumpLoginBreak = false;
    }

    public void requestPost(@NotNull String url, @NotNull String json, @NotNull OkHttpCallBack okHttpCallBack) {
        // The path is appended to BaseUrl with no separator added, so comment/list gives BaseUrl
        // immediately followed by comment/list.
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(BaseUrl + url)
                .post(body)
                .build();
        Logger.d(TAG, "requestPost url=%s%s, params json=%s", BaseUrl, url, json);

        client.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logger.d(TAG, " url %s%s, onFail1 exception: %s", BaseUrl, url, e.getMessage());
                // Transport errors arrive on an OkHttp thread, so the caller's failure callback is
                // posted to the main handler like the other paths.
                mainHandler.post(() -> okHttpCallBack.requestFailure(e.getMessage()));
            }

            @Override
            public void onSuccess(String data) {
                Logger.d(TAG, " url %s%s, onSuccess: %s", BaseUrl, url, data);

                // The raw type is parsed only to read code and msg; callers parse the reply again
                // with their own type.
                Type type = new TypeToken<HttpResultDTO>() {
                }.getType();
                HttpResultDTO httpResult = new Gson().fromJson(data, type);
                // For either code, the toast and login screen appear only on the first hit since
                // the last reset, but the caller gets requestFailure every time.
                if ("8181013".equals(httpResult.code) || "8181014".equals(httpResult.code)) {
                    if (!jumpLoginBreak) {
                        T.showT(httpResult.msg);
                        WechatLoginActivity.startForResult(ActivityUtils.get().getTopActivity());
                        jumpLoginBreak = true;
                    }
                    okHttpCallBack.requestFailure(httpResult.msg);
                } else if ("0".equals(httpResult.code)) {
                    okHttpCallBack.requestSuccess(data);
                } else {
                    okHttpCallBack.requestFailure(httpResult.msg);
                }
            }

            @Override
            public void onFailure(String data) {
                Logger.d(TAG, " url %s%s, onFail1 data: %s", BaseUrl, url, data);
                // On a non-2xx HTTP status the caller receives the raw response body as the error
                // message.
                okHttpCallBack.requestFailure(data);
            }
        });
    }

    /**
     * Callbacks run on the main thread, since every path goes through the handler of HttpCallBack.
     */
    public interface OkHttpCallBack {
        void requestSuccess(String data);

        void requestFailure(String errorMsg);
    }

    public void requestPostSecret(@NotNull String url, @NotNull String json, @NotNull OkHttpCallBack okHttpCallBack) {
        Logger.d(TAG, "url =%s,%s,requestPostSecret params json=%s", BaseUrl, url, json);
        // The logged JSON is the plain text, while the sent body is its StringUtils.toStringSecret
        // form.
        RequestBody body = RequestBody.create(JSON, StringUtils.toStringSecret(json));
        Request request = new Request.Builder()
                .url(BaseUrl + url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logger.d(TAG, "url =%s,%s onFailure!~\n exception:%s", BaseUrl, url, e.getMessage());
                mainHandler.post(() -> okHttpCallBack.requestFailure(e.getMessage()));

            }

            @Override
            public void onSuccess(String data) {

                Logger.d(TAG, "url =%s,%s,requestPostSecret onSuccess data=%s", BaseUrl, url, data);
                // The reply is decoded with DesCbcUtil before parsing, and success passes the
                // decoded text on.
                String after = DesCbcUtil.decode(data);
                Logger.d(TAG, "url =%s,%s,requestPostSecret onSuccess after decrypt data=%s", BaseUrl, url, after);

                Type type = new TypeToken<HttpResultDTO>() {
                }.getType();
                HttpResultDTO httpResult = new Gson().fromJson(after, type);
                if ("8181013".equals(httpResult.code) || "8181014".equals(httpResult.code)) {
                    if (!jumpLoginBreak) {
                        T.showT(httpResult.msg);
                        WechatLoginActivity.startForResult(ActivityUtils.get().getTopActivity());
                        jumpLoginBreak = true;
                    }
                    okHttpCallBack.requestFailure(httpResult.msg);
                } else if ("0".equals(httpResult.code)) {
                    okHttpCallBack.requestSuccess(after);
                } else {
                    // Unlike requestPost, any other nonzero code also shows its message as a
                    // toast.
                    T.showT(httpResult.msg);
                    okHttpCallBack.requestFailure(httpResult.msg);
                }
            }

            @Override
            public void onFailure(String data) {
                Logger.d(TAG, "url =%s,%s,requestPostSecret onFailure  data=%s", BaseUrl, url, data);
                okHttpCallBack.requestFailure(data);
            }
        });
    }
}
