/*
 * Stand-in for the WeChat open SDK (not available here): a sign-in service that answers an auth
 * request as WeChat does, by starting the app's <package>.wxapi.WXEntryActivity with the answer in
 * its extras. The code stands for this device's WeChat account: "wx_" + ANDROID_ID, or, where that
 * is empty, + an id made once and kept by this stand-in.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

class WXApiImpl implements IWXAPI {

    private static final String TYPE = "wxstub.type";
    private static final String ERR_CODE = "wxstub.err_code";
    private static final String CODE = "wxstub.code";
    private static final String STATE = "wxstub.state";

    private final Context context;
    private String appId;

    WXApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (appId == null || req.getType() != SendAuth.TYPE) {
            return false;
        }
        String account = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(account)) {
            SharedPreferences kept = context.getSharedPreferences("wxstub", Context.MODE_PRIVATE);
            account = kept.getString("account", null);
            if (account == null) {
                account = UUID.randomUUID().toString().replace("-", "");
                kept.edit().putString("account", account).apply();
            }
        }
        Intent intent = new Intent()
                .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(TYPE, SendAuth.TYPE)
                .putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
                .putExtra(CODE, "wx_" + account)
                .putExtra(STATE, ((SendAuth.Req) req).state);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent.getIntExtra(TYPE, 0) != SendAuth.TYPE) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.code = intent.getStringExtra(CODE);
        resp.state = intent.getStringExtra(STATE);
        handler.onResp(resp);
        return true;
    }
}
