/*
 * Downloads one file over HTTP on whichever thread runs it and reports each stage to a listener:
 * started, prepared with the expected size, percentage progress, then finished or failed. Other
 * threads read the downloading flag to tell whether this request is still active.
 */
package com.melsania.kuaishipin.update;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线程池里执行的一次下载：把 downloadUrl 写到 localFilePath，并通知监听者。
 */
public class UpdateDownloadRequest implements Runnable {

    private final String downloadUrl;
    private final String localFilePath;
    private final UpdateDownloadListener listener;
    /**
     * Volatile because run changes it on the worker thread while isDownloading is read from
     * elsewhere.
     */
    private volatile boolean downloading;

    public UpdateDownloadRequest(String downloadUrl, String localFilePath, UpdateDownloadListener listener) {
        this.downloadUrl = downloadUrl;
        this.localFilePath = localFilePath;
        this.listener = listener;
        // 提交到线程池之前就算作下载中，避免重复提交
        this.downloading = true;
    }

    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public void run() {
        listener.onStarted();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 is treated as an I/O error and ends in onFailure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // Content-Length, or -1 when the server does not send it; in that case no progress is
            // reported.
            long total = connection.getContentLength();
            listener.onPrepared(total, localFilePath);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(localFilePath)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastFraction = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Whole percent, truncated: 4096 of 8192 bytes gives 50. lastFraction
                        // suppresses repeats, so there are at most 101 progress calls.
                        int fraction = (int) (done * 100 / total);
                        if (fraction != lastFraction) {
                            lastFraction = fraction;
                            listener.onProgressChanged(fraction, downloadUrl);
                        }
                    }
                }
            }
            // Cleared before the callback, so a listener that checks isDownloading already sees
            // the request as ended.
            downloading = false;
            listener.onFinished(0, localFilePath);
        } catch (IOException e) {
            // Covers failures while connecting, reading the response or writing the file.
            downloading = false;
            listener.onFailure();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
