/*
 * Shows the about page: the app version from DeviceUtil in a text view, and two entries that open
 * the user agreement or the privacy policy in WebViewActivity with a matching title.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.utils.DeviceUtil;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts this page from any Context with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AboutUsActivity.class);
        context.startActivity(starter);
    }

    private TextView version;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_about_us;
    }

    @Override
    protected void initId() {
        version = findViewById(R.id.version);
        findViewById(R.id.userAgreement).setOnClickListener(this);
        findViewById(R.id.privacyAgreement).setOnClickListener(this);
    }

    @Override
    protected void initViewAndEvents() {

    }

    @Override
    protected void initData() {
        setTitle("关于我们");
        // Uses the version view looked up in initId, so initId must have run before this.
        version.setText("版本号：" + DeviceUtil.getVersionName(this));
    }

    @Override
    public void onClick(View view) {
        // Only the two agreement views have this listener, so any other id falls through with no
        // action.
        switch (view.getId()) {
            case R.id.userAgreement:
                WebViewActivity.start(this, "用户协议", "http://web.video.example/"
                        + "video/agreement/"
                );
                break;
            case R.id.privacyAgreement:
                WebViewActivity.start(this, "隐私政策", "http://web.video.example/"
                        + "video/privacy/"
                );
                break;
        }
    }
}
