/*
 * Turns download and unzip broadcasts into calls on a DownloadListener, choosing the callback by
 * comparing the intent's action with the ACTION_ constants. The "progress" float (default 0) and
 * "file_path" string are read for every action, and "total_size" (long, default 0) only for
 * loading. Senders and registrants must use these same action strings. An unknown action is
 * ignored, and a null listener turns every action into a no-op.
 */
package com.gardavio.eng100.word.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器
 */
public class DownloadAudioReceiver extends BroadcastReceiver {
    //开始下载
    public static String ACTION_DOWNLOAD_START = "com.gardavio.eng100.word.download_start";
    //等待下载
    public static String ACTION_DOWNLOAD_WAITING = "com.gardavio.eng100.word.download_waiting";
    //下载中
    public static String ACTION_DOWNLOAD_LOADING = "com.gardavio.eng100.word.download_loading";
    //下载暂停
    public static String ACTION_DOWNLOAD_PAUSE = "com.gardavio.eng100.word.download_pause";
    //下载完成
    public static String ACTION_DOWNLOAD_FINISH = "com.gardavio.eng100.word.download_finish";
    //下载失败
    public static String ACTION_DOWNLOAD_ERROR = "com.gardavio.eng100.word.download_error";
    //开始解压
    public static String ACTION_ZIP_START = "com.gardavio.eng100.word.download_zip_start";
    //正在解压
    public static String ACTION_ZIPPING = "com.gardavio.eng100.word.download_zipping";
    //解压失败
    public static String ACTION_ZIP_ERROR = "com.gardavio.eng100.word.download_zip_error";
    //解压完成
    public static String ACTION_ZIP_FINISH = "com.gardavio.eng100.word.download_zip_finish";
    /**
     * May be null; each branch checks it before calling.
     */
    private DownloadListener listener;

    public DownloadAudioReceiver(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read for every action, but only loading, pause and zipping pass it on; fileName is
        // passed only for finish, zipping and unzip finish.
        float progress = intent.getFloatExtra("progress", 0);
        String fileName = intent.getStringExtra("file_path");
        // The constant is on the left, so an intent with no action matches nothing instead of
        // throwing.
        if (ACTION_DOWNLOAD_START.equals(action)) {
            if (listener != null) {
                listener.onDownloadStart();
            }
        } else if (ACTION_DOWNLOAD_WAITING.equals(action)) {
            if (listener != null) {
                listener.onDownloadWaiting();
            }
        } else if (ACTION_DOWNLOAD_LOADING.equals(action)) {
            // A missing size arrives as 0.
            long totalSize = intent.getLongExtra("total_size", 0);
            if (listener != null) {
                listener.onDownloadLoading(totalSize, progress);
            }
        } else if (ACTION_DOWNLOAD_PAUSE.equals(action)) {
            //暂停下载
            if (listener != null) {
                listener.onDownloadPause(progress);
            }
        } else if (ACTION_DOWNLOAD_FINISH.equals(action)) {
            //下载完成
            if (listener != null) {
                listener.onDownloadFinish(fileName);
            }
        } else if (ACTION_DOWNLOAD_ERROR.equals(action)) {//下载失败
            if (listener != null) {
                listener.onDownloadError();
            }
        } else if (ACTION_ZIP_START.equals(action)) {//开始解压
            if (listener != null) {
                listener.onZipStart();
            }
        } else if (ACTION_ZIPPING.equals(action)) {//正在解压
            if (listener != null) {
                listener.onZipping(fileName, progress);
            }
        } else if (ACTION_ZIP_ERROR.equals(action)) {//解压失败
            if (listener != null) {
                listener.onZipError();
            }
        } else if (ACTION_ZIP_FINISH.equals(action)) {//解压完成
            if (listener != null) {
                listener.onZipFinish(fileName);
            }
        }
    }
}
