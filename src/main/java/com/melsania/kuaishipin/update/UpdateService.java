/*
 * Downloads an update APK through UpdateManager and then installs it. onStartCommand builds the
 * target path under the app's files directory, registers a listener and returns at once.
 * Completion and failure are handed to the main thread, which either opens the system installer or
 * shows a toast, and then stops the service.
 */
package com.melsania.kuaishipin.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.melsania.kuaishipin.utils.Logger;
import com.melsania.kuaishipin.utils.T;

import java.io.File;

/**
 * 后台下载新版 APK 到应用的 files/apk/ 下，下载完成后拉起安装。
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";
    private static final String KEY_URL = "url";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void startService(Context context, String url) {
        context.startService(new Intent(context, UpdateService.class).putExtra(KEY_URL, url));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is the one built by startService, carrying the download url.
        String url = intent.getStringExtra(KEY_URL);
        File apk = new File(getFilesDir(), UpdateHelper.UPDATE_FILE_KEY + "/update.apk");
        // 回调在下载线程，收尾交给主线程
        UpdateManager.getInstance().startDownload(url, apk.getAbsolutePath(), new UpdateDownloadListener() {
            @Override
            public void onProgressChanged(int fraction, String url) {
                Logger.d(TAG, "download %s: %d%%", url, fraction);
            }

            @Override
            public void onFinished(int type, String path) {
                mainHandler.post(() -> {
                    install(new File(path));
                    // Runs after install has asked the installer to open, so the service ends once
                    // the file has been handed off.
                    stopSelf();
                });
            }

            @Override
            public void onFailure() {
                mainHandler.post(() -> {
                    T.showT(UpdateService.this, "下载失败，请稍后再试");
                    stopSelf();
                });
            }

            @Override
            public void onStarted() {
                Logger.d(TAG, "download started: %s", url);
            }

            @Override
            public void onPaused(int downloadId, int fraction, String savePath) {
                // 下载不支持暂停
            }

            @Override
            public void onPrepared(long max, String filePath) {
                Logger.d(TAG, "download %d bytes to %s", max, filePath);
            }
        });
        // If the process is killed, the system does not recreate the service on its own, so an
        // interrupted download is not resumed.
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        // The authority must match the FileProvider declared in the manifest, and that provider's
        // paths must cover the apk directory; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
