/*
 * Settings screen. It shows the app version, a contact number and the current cache size, and
 * routes taps on five rows through the one onClick. Those taps can log out, clear the cache after
 * a confirmation dialog, open the about page, run a manual update check, or copy the contact
 * number to the clipboard. Logout clears the token in memory and in persisted storage, drops the
 * user bean, broadcasts a user-data refresh on the event bus, and then opens the WeChat login
 * screen.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;
import com.melsania.kuaishipin.update.UpdateHelper;
import com.melsania.kuaishipin.utils.DataCleanManager;
import com.melsania.kuaishipin.utils.DeviceUtil;
import com.melsania.kuaishipin.utils.DialogBean;
import com.melsania.kuaishipin.utils.DialogUtils;
import com.melsania.kuaishipin.utils.LiveEventBus;
import com.melsania.kuaishipin.utils.T;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Labels for the cache size, the version text and the contact number.
     */
    private TextView cache, update, tv_qq;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_setting;
    }


    @Override
    protected void initId() {
        cache = findViewById(R.id.cache);
        update = findViewById(R.id.update);
        tv_qq = findViewById(R.id.tv_qq);
    }

    @Override
    protected void initViewAndEvents() {
        onUmengEvent("USER_EVENT_ME_SETTING", null);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.about_con).setOnClickListener(this);
        findViewById(R.id.cache_con).setOnClickListener(this);
        findViewById(R.id.update_con).setOnClickListener(this);
        // All five rows share this activity as their listener, so each id needs its own case in
        // onClick's switch.
        findViewById(R.id.help_con).setOnClickListener(this);
    }


    @Override
    protected void initData() {
        setTitle("设置");
        // The version name is shown with a "v" prefix.
        update.setText("v" + DeviceUtil.getVersionName(this));
        tv_qq.setText("12345678");
        try {
            // Working out the cache size can throw; the exception is caught, and on failure the
            // label keeps its layout text.
            cache.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                exitLogin();
                break;
            case R.id.cache_con: {
                DialogBean bean = new DialogBean();
                // The dialog is configured through the bean and shown by DialogUtils; the listener
                // passed last clears all caches, shows a toast and resets the label to "0".
                bean.showCommonDialog(this, 0, "是否要清理缓存", "", "取消", "清理", null, new DialogUtils.DialogClickListener() {
                    @Override
                    public void onDialogClick(String info) {
                        DataCleanManager.clearAllCache(SettingActivity.this);
                        T.showT(SettingActivity.this, "清理完成");
                        cache.setText("0");
                    }
                });
                new DialogUtils(bean).show();
            }
            break;
            case R.id.about_con:
                AboutUsActivity.start(this);
                break;
            case R.id.update_con:
                UpdateHelper.checkUpdate(this, true);
                break;
            case R.id.help_con: {
                ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // The same number that initData shows in tv_qq is copied as plain text.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", "12345678"));
                T.showT(this, "复制成功");
            }
            break;
        }
    }

    /**
     * The token is emptied in the shared request bean, so later requests go out without it, and it
     * is also emptied in MMKV, so the next launch does not restore the session.
     */
    private void exitLogin() {
        MyApplication.getRequestBodyBean().token = "";
        MyApplication.setUserBean(null);
        MMKV.defaultMMKV().encode("TOKEN", "");
        //通知刷新个人信息
        LiveEventBus.get().with("REFRESH_USER_DATA").post(null);
        WechatLoginActivity.start(this);
    }

}
