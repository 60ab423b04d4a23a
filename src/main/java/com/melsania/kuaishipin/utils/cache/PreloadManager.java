/*
 * Maps each video url to its feed page and starts or cancels downloads so that only pages inside a
 * short window around the current page are fetched. The paging code reports drags with
 * pausePreload and settled pages with resumePreload, and both move the window; while paused, new
 * tasks are only recorded. Downloads run on three pool threads and go into video-cache through a
 * temp file, so getPlayUrl only ever sees complete files. The shared maps and flags are touched
 * only under this object's lock.
 */
package com.melsania.kuaishipin.utils.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 视频预加载：把当前页附近的视频下载到缓存目录（文件名为 url 的 MD5，先写临时文件，下载完整后改名）。
 * 翻页拖动时暂停（只留滑动方向前方几页的任务），停下后按滑动方向继续；页面销毁时取消它的任务。
 */
public class PreloadManager {
    private static final String TAG = "PreloadManager";
    /**
     * 当前页和滑动方向前方这么多页会被预加载
     */
    private static final int PRELOAD_PAGES = 2;

    /**
     * Created lazily under the class lock and holding the application context, so no activity is
     * retained.
     */
    private static PreloadManager sInstance;

    private final File mCacheDir;
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * At most three downloads run at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * url -> 所在页
     */
    private final Map<String, Integer> mPositions = new HashMap<>();
    /**
     * url -> 正在进行的下载
     */
    private final Map<String, Call> mDownloads = new HashMap<>();
    /**
     * Window anchor and direction, set only by pausePreload and resumePreload; they start at page
     * 0, going forward.
     */
    private int mCurrentPosition;
    private boolean mIsReverseScroll;
    private boolean mPaused;

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private PreloadManager(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public synchronized void addPreloadTask(String url, int position) {
        mPositions.put(url, position);
        // Example: with the current page at 5 going forward, a task for page 7 starts at once,
        // while page 8 is only recorded until the window moves.
        if (!mPaused && isAhead(position)) start(url);
    }

    public synchronized void removePreloadTask(String url) {
        mPositions.remove(url);
        // Cancels a running download; an already finished cache file is kept.
        stop(url);
    }

    /**
     * 翻页过程中：不在保留范围内的任务停下，新任务先不开始
     */
    public synchronized void pausePreload(int position, boolean isReverseScroll) {
        mPaused = true;
        mCurrentPosition = position;
        mIsReverseScroll = isReverseScroll;
        // Stops running downloads outside the window; their entries stay in mPositions so a later
        // resume can restart them.
        for (Map.Entry<String, Integer> entry : mPositions.entrySet()) {
            if (!isAhead(entry.getValue())) stop(entry.getKey());
        }
    }

    /**
     * 翻页停下后：开始 position 起沿滑动方向几页内的任务
     */
    public synchronized void resumePreload(int position, boolean isReverseScroll) {
        mPaused = false;
        mCurrentPosition = position;
        mIsReverseScroll = isReverseScroll;
        for (Map.Entry<String, Integer> entry : mPositions.entrySet()) {
            if (isAhead(entry.getValue())) start(entry.getKey());
        }
    }

    /**
     * 有完整的缓存文件就播放它，否则播放网络地址
     */
    public String getPlayUrl(String url) {
        File file = cacheFile(url);
        // The cache file exists only after a full download has been renamed into place.
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private boolean isAhead(int position) {
        // Going forward from page 5 accepts pages 5, 6 and 7; in reverse it accepts 5, 4 and 3.
        int distance = mIsReverseScroll ? mCurrentPosition - position : position - mCurrentPosition;
        return distance >= 0 && distance <= PRELOAD_PAGES;
    }

    private void start(String url) {
        // Never starts a second download for the same url, and none once the url is cached.
        if (mDownloads.containsKey(url) || cacheFile(url).exists()) return;
        Call call = mClient.newCall(new Request.Builder().url(url).build());
        // Registered before submission, so a stop that arrives before the worker runs still finds
        // and cancels the call.
        mDownloads.put(url, call);
        mExecutor.execute(() -> download(url, call));
    }

    private void stop(String url) {
        Call call = mDownloads.remove(url);
        if (call != null) call.cancel();
    }

    // 在线程池里执行；取消 call 会让读取抛出 IOException
    private void download(String url, Call call) {
        File target = cacheFile(url);
        File temp = null;
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            mCacheDir.mkdirs();
            // The temp name starts with the target's name and sits in the same directory, so
            // renameTo stays within one filesystem.
            temp = File.createTempFile(target.getName(), ".tmp", mCacheDir);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // After a successful rename the temp file no longer exists, so the delete in finally
            // only removes leftovers from a failed or cancelled download.
            if (temp.renameTo(target)) Log.i(TAG, "cached " + url);
        } catch (IOException e) {
            Log.i(TAG, "preload stopped: " + url + " " + e.getMessage());
        } finally {
            if (temp != null) temp.delete();
            synchronized (this) {
                // Removes the entry only if it is still this call, so a newer download started for
                // the same url after a stop is not lost.
                if (mDownloads.get(url) == call) mDownloads.remove(url);
            }
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so every name is 32 hex digits.
            return new File(mCacheDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
