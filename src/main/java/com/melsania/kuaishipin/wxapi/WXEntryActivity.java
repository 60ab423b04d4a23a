/*
 * WeChat SDK callback screen. onCreate hands the incoming intent to the application's shared API
 * object, which calls back onReq or onResp, and every path ends the activity. A successful auth
 * response posts its code on the "WX_CODE" channel; anything else posts the empty string.
 */
package com.melsania.kuaishipin.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页：把授权码交给 "WX_CODE"（空串表示授权失败）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK does not handle the intent, no callback follows, so the screen closes here.
        if (!MyApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String code = "";
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = ((SendAuth.Resp) resp).code;
        }
        LiveEventBus.get().with("WX_CODE").post(code);
        finish();
    }
}
