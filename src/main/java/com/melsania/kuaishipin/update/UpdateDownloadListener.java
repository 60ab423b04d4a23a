package com.melsania.kuaishipin.update;

/**
 * 下载监听
 */
public interface UpdateDownloadListener {

    /**
     * 下载进行中
     *
     * @param fraction
     */
    void onProgressChanged(int fraction, String url);

    /**
     * 下载完成
     *
     * @param path
     */
    void onFinished(int type, String path);

    /**
     * 下载失败
     */
    void onFailure();

    /**
     * 开始下载
     */
    void onStarted();

    /**
     * 下载暂停
     * @param downloadId    下载唯一ID
     * @param fraction      进度
     * @param savePath      文件路径
     */
    void onPaused(int downloadId, int fraction, String savePath);

    /**
     * 下载之前
     *
     * @param max      下载长度
     * @param filePath 文件路径
     */
    void onPrepared(long max, String filePath);
}
