// Stand-in for com.lzy.okserver.download.DownloadTask of the OkGo/OkServer libraries (not served here): one resumable file download (HTTP Range) on OkDownload's pool.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {
    private static final long PROGRESS_INTERVAL_MS = 300;

    public Progress progress;
    private final Request<File, ? extends Request> request;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    /** The worker that currently owns this task; null when none is queued or running. */
    private Worker current;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.request = request;
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
    }

    /** A task for a stored progress row; a download that was queued or running is now paused. */
    public DownloadTask(Progress progress) {
        this.progress = progress;
        // Unlike OkServer, this stub does not reuse the stored request. OkServer keeps the
        // original request inside the saved Progress and downloads with it again. Here a restored
        // task sends a plain GET to progress.url, so the first request's method, headers and
        // parameters are lost.
        this.request = OkGo.get(progress.url);
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) progress.status = Progress.PAUSE;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        updateFilePath();
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        updateFilePath();
        return this;
    }

    private void updateFilePath() {
        if (progress.folder != null && progress.fileName != null) {
            progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
        }
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask extra2(Serializable extra2) {
        progress.extra2 = extra2;
        return this;
    }

    public DownloadTask extra3(Serializable extra3) {
        progress.extra3 = extra3;
        return this;
    }

    /** Stores the task's progress in the database (DownloadManager). */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public void updateDatabase(Progress progress) {
        DownloadManager.getInstance().replace(progress);
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /**
     * Queues the download (resuming at progress.currentSize when the partial file is there). A task that is queued
     * or running is left alone; a finished task whose file exists reports onFinish again.
     */
    public void start() {
        synchronized (this) {
            if (current != null) return;
            if (progress.status == Progress.FINISH && progress.filePath != null && new File(progress.filePath).isFile()) {
                final File file = new File(progress.filePath);
                post(l -> l.onFinish(file, progress));
                return;
            }
            progress.status = Progress.WAITING;
            progress.exception = null;
            current = new Worker();
        }
        // This stub saves the progress row itself and never checks for an earlier save. OkServer's
        // start throws IllegalStateException when the task was not saved with save() and
        // registered in OkDownload beforehand.
        save();
        post(l -> l.onStart(progress));
        OkDownload.getInstance().getThreadPool().execute(current);
    }

    /** Stops a queued or running download; the partial file is kept for resuming. */
    public void pause() {
        synchronized (this) {
            if (!stopWorker()) return;
            progress.status = Progress.PAUSE;
        }
        save();
        post(l -> l.onProgress(progress));
    }

    /** Drops the partial file and downloads from the beginning. */
    public void restart() {
        synchronized (this) {
            stopWorker();
            deleteFile();
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            progress.fraction = 0;
            progress.totalSize = -1;
        }
        start();
    }

    public DownloadTask remove() {
        return remove(false);
    }

    /** Stops the task, forgets it (memory and database) and, with isDeleteFile, deletes its file. */
    public DownloadTask remove(boolean isDeleteFile) {
        synchronized (this) {
            stopWorker();
            progress.status = Progress.NONE;
            if (isDeleteFile) deleteFile();
        }
        if (OkDownload.getInstance().getTask(progress.tag) == this) OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        post(l -> l.onRemove(progress));
        return this;
    }

    /** Detaches the current worker (it then ends without further effect); false if there was none. */
    private boolean stopWorker() {
        Worker worker = current;
        if (worker == null) return false;
        current = null;
        OkDownload.getInstance().getThreadPool().remove(worker);
        Call call = worker.call;
        if (call != null) call.cancel();
        return true;
    }

    private void deleteFile() {
        if (progress.filePath != null) new File(progress.filePath).delete();
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    /** Sends the event to every listener registered at delivery time, on the main thread. */
    private void post(Event event) {
        HttpUtils.runOnUiThread(() -> {
            List<DownloadListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners.values());
            }
            for (DownloadListener listener : copy) event.send(listener);
        });
    }

    private final class Worker implements Runnable {
        volatile Call call;

        /** True while this worker still owns the task. */
        private boolean owns() {
            synchronized (DownloadTask.this) {
                return current == this;
            }
        }

        @Override
        public void run() {
            synchronized (DownloadTask.this) {
                if (current != this) return;
                progress.status = Progress.LOADING;
            }
            try {
                download();
            } catch (IOException | RuntimeException e) {
                synchronized (DownloadTask.this) {
                    if (current != this) return; // paused, restarted or removed meanwhile
                    current = null;
                    progress.status = Progress.ERROR;
                    progress.exception = e;
                }
                save();
                post(l -> l.onProgress(progress));
                post(l -> l.onError(progress));
            }
        }

        private void download() throws IOException {
            long start = progress.currentSize;
            File file = progress.filePath == null ? null : new File(progress.filePath);
            if (start <= 0 || file == null || !file.isFile() || file.length() != start
                    || (progress.totalSize > 0 && start >= progress.totalSize)) {
                start = 0;
            }
            Response response = open(start);
            if (start > 0 && response.code() == 416) { // the server rejected the range: begin again
                response.close();
                start = 0;
                response = open(0);
            }
            try {
                progress.responseCode = response.code();
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
                if (start > 0 && response.code() != 206) start = 0; // the server ignored the range
                ResponseBody body = response.body();
                if (body == null) throw new IOException("empty response body");
                long length = body.contentLength();
                if (progress.fileName == null || progress.fileName.isEmpty()) progress.fileName = fileNameOf(response);
                if (progress.folder == null) progress.folder = OkDownload.getInstance().getFolder();
                updateFilePath();
                file = new File(progress.filePath);
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
                progress.totalSize = length < 0 ? -1 : start + length;
                progress.currentSize = start;
                write(body.byteStream(), file, start);
            } finally {
                response.close();
            }
            synchronized (DownloadTask.this) {
                if (current != this) return;
                if (progress.totalSize >= 0 && progress.currentSize < progress.totalSize) {
                    throw new IOException("connection closed at " + progress.currentSize + " of " + progress.totalSize + " bytes");
                }
                current = null;
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.status = Progress.FINISH;
            }
            save();
            final File done = file;
            post(l -> l.onProgress(progress));
            post(l -> l.onFinish(done, progress));
        }

        private Response open(long start) throws IOException {
            okhttp3.Request.Builder builder = request.generateRequest().newBuilder();
            if (start > 0) builder.header("Range", "bytes=" + start + "-");
            Call c = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
            call = c;
            if (!owns()) c.cancel();
            return c.execute();
        }

        private void write(InputStream in, File file, long start) throws IOException {
            byte[] buffer = new byte[8192];
            long lastTime = System.currentTimeMillis();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(start);
                out.seek(start);
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (!owns()) return;
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    if (progress.totalSize > 0) progress.fraction = progress.currentSize * 1f / progress.totalSize;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                        lastTime = now;
                        save();
                        post(l -> l.onProgress(progress));
                    }
                }
            }
        }

        private String fileNameOf(Response response) {
            String disposition = response.header("Content-Disposition");
            if (disposition != null) {
                for (String part : disposition.split(";")) {
                    part = part.trim();
                    if (part.toLowerCase().startsWith("filename=")) {
                        String name = part.substring(9).replace("\"", "").trim();
                        if (!name.isEmpty()) return new File(name).getName();
                    }
                }
            }
            List<String> segments = response.request().url().pathSegments();
            String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            return last.isEmpty() ? "download_" + System.currentTimeMillis() : last;
        }
    }
}
