/*
 * Sends the user to this app's system settings page.
 */
package com.melsania.kuaishipin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtil {

    /**
     * 打开本应用的系统设置页，让用户手动开启权限
     */
    public static void gotoPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // No NEW_TASK flag is added, so the context should be an Activity.
        context.startActivity(intent);
    }
}
