/*
 * Process-wide singleton that runs an APK download on a cached thread pool, one request at a time.
 * startDownload ignores calls while the previous request reports it is downloading. Otherwise it
 * makes sure the target directory and file exist, then submits a new UpdateDownloadRequest
 * carrying the URL, path and listener.
 */
package com.melsania.kuaishipin.update;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 升级下载管理器
 */
public class UpdateManager {

    private ThreadPoolExecutor threadPool = null;
    private UpdateDownloadRequest downloadRequest = null;

    /**
     * Created eagerly, so the thread pool exists as soon as the class loads.
     */
    private static UpdateManager manager = new UpdateManager();

    private UpdateManager(){
        threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    public static UpdateManager getInstance(){
        return manager;
    }

    /**
     * @param downloadUrl 下载路径
     * @param localFilePath 保存路径
     * @param callBack 回调
     */
    public void startDownload(String downloadUrl,String localFilePath,UpdateDownloadListener callBack){
        // A finished or failed request does not block; it is simply replaced by the new one.
        if(downloadRequest != null && downloadRequest.isDownloading())
            return;
        checkLocalFilePath(localFilePath);
        downloadRequest = new UpdateDownloadRequest(downloadUrl,localFilePath,callBack);
        Future future = threadPool.submit(downloadRequest);
        WeakReference<Future> futureWeakReference = new WeakReference<>(future);
    }

    private void checkLocalFilePath(String localFilePath){
        // Keeps everything up to and including the last "/": "/sdcard/app/x.apk" gives
        // "/sdcard/app/". A path without "/" gives an empty directory path.
        File dir = new File(localFilePath.substring(0,localFilePath.lastIndexOf("/")+1));
        File file = new File(localFilePath);
        if(!dir.exists()){
            dir.mkdirs();
        }
        if(!file.exists()){
            // A creation failure is only printed; the download is still submitted.
            try{
                file.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
}
