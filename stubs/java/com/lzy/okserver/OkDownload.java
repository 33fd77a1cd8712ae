// Stand-in for com.lzy.okserver.OkDownload of the OkGo/OkServer libraries (not served here): registry of download tasks and their thread pool.
package com.lzy.okserver;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    /** Runs the downloads; its core pool size is the number of parallel downloads. */
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "OkDownload");
                t.setDaemon(true);
                return t;
            });
    private String folder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task with this tag if there is one, else a new task that downloads the request into the default folder. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        synchronized (INSTANCE.taskMap) {
            DownloadTask task = INSTANCE.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                INSTANCE.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /** Makes tasks of stored progress rows (see DownloadManager) unless a task with the tag exists already. */
    public static DownloadTask restore(Progress progress) {
        synchronized (INSTANCE.taskMap) {
            DownloadTask task = INSTANCE.taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                INSTANCE.taskMap.put(progress.tag, task);
            }
            return task;
        }
    }

    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) tasks.add(restore(progress));
        return tasks;
    }

    public DownloadTask getTask(String tag) {
        synchronized (taskMap) {
            return taskMap.get(tag);
        }
    }

    /** Called by DownloadTask.remove. */
    public DownloadTask removeTask(String tag) {
        synchronized (taskMap) {
            return taskMap.remove(tag);
        }
    }

    /** Removes every task (and with deleteFile its file). */
    public void removeAll(boolean deleteFile) {
        List<DownloadTask> tasks;
        synchronized (taskMap) {
            tasks = new ArrayList<>(taskMap.values());
        }
        for (DownloadTask task : tasks) task.remove(deleteFile);
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    /** Folder for tasks that are given none: the app's external files dir "download" (internal files dir if absent). */
    public synchronized String getFolder() {
        if (folder == null) {
            android.content.Context context = OkGo.getInstance().getContext();
            File base = context.getExternalFilesDir(null);
            if (base == null) base = context.getFilesDir();
            folder = new File(base, "download").getAbsolutePath() + File.separator;
        }
        return folder;
    }
}
