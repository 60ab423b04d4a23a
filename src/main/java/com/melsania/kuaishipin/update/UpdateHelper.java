/*
 * Holds an application context set by init and asks the server whether a newer app version exists,
 * then offers it in a dialog and starts a download. checkUpdate posts the app's request body to
 * "config/updateApp" and parses the JSON reply into a result wrapper. If an update is flagged, it
 * logs an analytics event and shows a dialog whose click starts one shared AppUpdater from the top
 * activity. A version type of "1" makes the dialog impossible to dismiss. init must run first,
 * because UPDATE_ACTION and the install-permission path read the stored context.
 */
package com.melsania.kuaishipin.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.app.updater.AppUpdater;
import com.umeng.analytics.MobclickAgent;
import com.melsania.kuaishipin.MyApplication;
import com.melsania.kuaishipin.bean.AppVersionBean;
import com.melsania.kuaishipin.bean.dto.HttpResultDTO;
import com.melsania.kuaishipin.http.HttpOkHttp;
import com.melsania.kuaishipin.utils.ActivityUtils;
import com.melsania.kuaishipin.utils.DeviceUtil;
import com.melsania.kuaishipin.utils.DialogBean;
import com.melsania.kuaishipin.utils.DialogUtils;
import com.melsania.kuaishipin.utils.StringUtils;
import com.melsania.kuaishipin.utils.T;

import java.util.HashMap;
import java.util.Map;

public final class UpdateHelper {

    private static Context mContext;

    /**
     * Null until init runs; built from the package name, so "com.example" gives
     * "com.example.INSTALL".
     */
    public static String UPDATE_ACTION;
    public static final String UPDATE_FILE_KEY = "apk";
    /**
     * Shared across every checkUpdate call; once assigned, later dialog clicks return before
     * creating another updater.
     */
    private static AppUpdater appUpdater;

    public static void init(Context context) {
        mContext = context;
        UPDATE_ACTION = mContext.getPackageName() + ".INSTALL";
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * 检查更新
     */
    public static void checkUpdate(Activity activity) {
        // Passes false so that a check finding no update stays silent instead of showing the
        // "latest version" toast.
        checkUpdate( activity, false);
    }

    /**
     * isToastTip only matters when no update is offered; it then decides whether the user sees a
     * toast.
     */
    public static void checkUpdate(Activity activity, boolean isToastTip) {
        String body = StringUtils.toJson(MyApplication.getRequestBodyBean());
        HttpOkHttp.getInstance().requestPost("config/updateApp", body, new HttpOkHttp.OkHttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                // The anonymous TypeToken keeps the generic AppVersionBean type, which a plain
                // class literal would lose.
                HttpResultDTO<AppVersionBean> httpResultDTO = new Gson().fromJson(result
                        , new TypeToken<HttpResultDTO<AppVersionBean>>() {
                        }.getType());
                final AppVersionBean bean = httpResultDTO.data;
                // All three conditions must hold; a null bean, a false flag or a missing version
                // falls through to the optional toast.
                if (bean != null && bean.update && bean.appVersion != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device_id", DeviceUtil.getMEID(activity));
                    map.put("user_id", MyApplication.getCurrentUserId());
                    MobclickAgent.onEvent(activity, "USER_EVENT_UPDATE_VERSION_DIALOG", map);
                    DialogBean dialog = new DialogBean();
                    // The flag passed here is false exactly when type is "1", the same case that
                    // later makes the dialog non-cancelable.
                    dialog.showUpdateDialog(activity, 6, "发现新版本", bean.appVersion.presentation,
                            !"1".equals(bean.appVersion.type), new DialogUtils.DialogClickListener() {
                                @Override
                                public void onDialogClick(String tag) {
                                    // A null or empty download URL makes the click do nothing at
                                    // all.
                                    if (bean.appVersion != null && !TextUtils.isEmpty(bean.appVersion.downloadUrl)) {
                                        T.showT("下载中，请稍后");
                                        // The toast above still shows on repeated taps, but only
                                        // the first tap creates and starts a download.
                                        if(appUpdater != null){
                                            return;
                                        }
                                        // Uses the current top activity rather than the one passed
                                        // in, which may no longer be in front when the user
                                        // clicks.
                                        appUpdater = new AppUpdater(ActivityUtils.get().getTopActivity(),bean.appVersion.downloadUrl);
                                        appUpdater.start();
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("device_id", DeviceUtil.getMEID(activity));
                                        map.put("user_id", MyApplication.getCurrentUserId());
                                        MobclickAgent.onEvent(activity, "USER_EVENT_UPDATE_VERSION_DIALOG_CLICK", map);
                                    }
                                }
                            });
                    // For type "1" both the back key and outside touches are ignored, so the user
                    // must act through the dialog.
                    if (bean.appVersion != null && "1".equals(bean.appVersion.type)) {
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    new DialogUtils(dialog).show();
                } else if (isToastTip) {
                    T.showT(activity, "已经是最新版本了");
                }
            }

            // Failures produce no feedback, even when isToastTip is true.
            @Override
            public void requestFailure(String error) {
            }
        });
    }

    /**
     * Checks run in order: install-unknown-apps permission on Android 8.0 and later, then
     * notification permission. Each failing check opens a request and returns without downloading,
     * so the caller must try again after the user grants it.
     */
    private static void startUpdateService(String url){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !mContext.getPackageManager().canRequestPackageInstalls()) {
            startInstallPermissionSettingActivity();
            return;
        }
        if(!NotificationsUtils.isNotificationEnabled(mContext)) { //从未打开过通知权限时
            NotificationsUtils.requestNotify(mContext);
            return ;
        }

        UpdateService.startService(mContext,url);
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void startInstallPermissionSettingActivity() {
        // The "package:" URI opens the settings page for this app only; 10086 is the request code
        // the top activity receives in onActivityResult.
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ActivityUtils.get().getTopActivity().startActivityForResult(intent, 10086);
    }
}
