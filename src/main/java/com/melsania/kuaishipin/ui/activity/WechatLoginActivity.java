/*
 * Shows a login screen that sends an authorisation request through the SDK client held by
 * MyApplication and waits for the resulting code on the "WX_CODE" event-bus channel. A null or
 * empty code only shows a toast. A non-empty code is posted inside the request body to
 * "user/wxLogin". When the response has data, the token, user info and gold amount are stored in
 * MyApplication, the token is also saved under "TOKEN" in MMKV, four refresh events are broadcast,
 * and the screen closes 300 ms later.
 */
package com.melsania.kuaishipin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mmkv.MMKV;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.bean.RequestBodyBean;
import com.melsania.kuaishipin.bean.UserContainerBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.T;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WechatLoginActivity extends BaseActivity implements View.OnClickListener {

    public static void startTask(Context mContext) {
        Intent intent = new Intent(mContext, WechatLoginActivity.class);
        // Clears the existing task, so this screen becomes the only activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, WechatLoginActivity.class);
        mContext.startActivity(intent);
    }

    public static void startForResult(Activity mActivity) {
        Intent intent = new Intent(mActivity, WechatLoginActivity.class);
        // Starts with request code 1; onActivityResult here only passes the result to the
        // superclass.
        mActivity.startActivityForResult(intent, 1);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_wechat;
    }

    @Override
    protected void initId() {
        Log.e("WechatLoginActivity", "WechatLoginActivity->start");
        findViewById(R.id.userAgreement).setOnClickListener(this);
        findViewById(R.id.privacyAgreement).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewAndEvents() {
        findViewById(R.id.login).setOnClickListener(this);
        // The skip button just closes the screen without logging in.
        findViewById(R.id.jump).setOnClickListener(view -> {
            finish();
        });
        LiveEventBus.get().with("WX_CODE", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String code) {
                if (TextUtils.isEmpty(code)) {
                    T.showT("授权失败，请稍后再试");
                    return;
                }
                // A usable code is exchanged with the server for a session.
                loginRequest(code);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.privacyAgreement) {
            WebViewActivity.start(this, "隐私政策", "http://web.example/video/privacy/");
        } else if (id == R.id.userAgreement) {
            WebViewActivity.start(this, "用户协议", "http://web.example/video/agreement/");
        } else if (id == R.id.login) {
            authWX();
        }
    }

    private void authWX() {
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for access to user info; the fixed state value is not checked anywhere in
        // this class.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        MyApplication.api.sendReq(req);
    }

    private void loginRequest(String code) {
        RequestBodyBean requestBodyBean = MyApplication.getRequestBodyBean();
        Map<String, Object> param = new HashMap<>();
        param.put("code", code);
        // The code travels as the param map of the request body that MyApplication returns, and
        // that body is serialised to JSON.
        requestBodyBean.param = param;
        String json = StringUtils.toJson(requestBodyBean);
        HttpOkHttp.getInstance().requestPostSecret("user/wxLogin", json, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                HttpResultDTO<UserContainerBean> resultDTO = new Gson().fromJson(result, new TypeToken<HttpResultDTO<UserContainerBean>>() {
                }.getType());

                // Only a parsed response with a non-null data field counts as success; anything
                // else shows a failure toast.
                if (resultDTO != null && resultDTO.data != null) {
                    T.showT(WechatLoginActivity.this, "微信登录成功");
                    // hasLogin is copied from the response container onto userInfo before it is
                    // stored, so the stored user carries it.
                    resultDTO.data.userInfo.hasLogin = resultDTO.data.hasLogin;
                    MyApplication.getRequestBodyBean().token = resultDTO.data.token;
                    MyApplication.newUserRedPacket = resultDTO.data.newUserRedPacket;
                    MyApplication.setUserBean(resultDTO.data.userInfo);
                    MyApplication.setGold(resultDTO.data.userInfo.goldAmount);
                    // Persisting the token under "TOKEN" keeps it available after the process
                    // restarts.
                    MMKV.defaultMMKV().encode("TOKEN", resultDTO.data.token);
                    HttpOkHttp.getInstance().resetJumpLoginBreak();
                    // These posts tell other screens to reload user data, gold, the cash product
                    // list and the ad configuration now that a token is set.
                    LiveEventBus.get().with("REFRESH_USER_DATA").post(null);
                    LiveEventBus.get().with("REFRESH_USER_GOLD").post(null);
                    LiveEventBus.get().with("REFRESH_CASH_PRODUCT_LIST").post(null);
                    LiveEventBus.get().with("FIST_PAGE_REFRESH_AD_CONFIG").post(null);
                    // The screen closes after a 300 ms delay instead of at once.
                    new Timer().schedule(new TimerTask() {
                        @MainThread
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                } else {
                    T.showT(WechatLoginActivity.this, "登录失败");
                }

            }

            @Override
            public void requestFailure(String error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
