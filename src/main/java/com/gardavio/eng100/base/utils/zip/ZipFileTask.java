/*
 * Thread that extracts a whole zip archive into an output directory and reports progress to an
 * optional OnZipListener via HttpUtils.runOnUiThread. run holds the write lock, posts start, then
 * unZip walks every entry. For each entry it rejects paths outside the directory, writes a file or
 * creates a directory, and posts progress. Success posts finish, while an IOException posts an
 * error instead. One ZipProgress object is reused for every callback.
 */
package com.gardavio.eng100.base.utils.zip;

import com.lzy.okgo.utils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 实现线程去解压Zip包
 */
public class ZipFileTask extends Thread {

    private static final int BUFFER_SIZE = 1024 * 4;
    private final String zip;
    private final String outPutDirectory;
    private final ZipProgress zipProgress;
    private final OnZipListener onZipListener;
    /**
     * When false, directory entries are skipped and joinZipDir cuts file entries down to their
     * last path segment, so files land directly in the output directory.
     */
    private boolean isCreateDir = true;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public ZipFileTask(String zip, String outPutDirectory, boolean isCreateDir, OnZipListener onZipListener) {
        this.zip = zip;
        this.outPutDirectory = outPutDirectory;
        this.zipProgress = new ZipProgress();
        zipProgress.filePath = outPutDirectory;
        this.isCreateDir = isCreateDir;
        this.onZipListener = onZipListener;
    }

    private void unZip() throws IOException {
        //生成文件夹
        File outPutDir = new File(outPutDirectory);
        if (!outPutDir.exists()) {
            outPutDir.mkdirs();
        }
        ZipFile zipFile = new ZipFile(zip);
        try {
        // Counts every entry, directories included, so percent advances for directories too; an
        // empty archive skips the loop and goes straight to finish.
        int fileSize = zipFile.size(); //解压文件总数
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        int current = 0; //当前解压完成文件数量
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String entryName = entry.getName();
            String filePath = entryName; //条目名已由 ZipFile 解码
            String zipFilePath = joinZipDir(filePath); //解压文件的绝对路径
            // Runs for directories as well as files, before anything is written; an escaping entry
            // aborts the whole extraction, and run reports it through postError.
            checkInsideDir(outPutDirectory, zipFilePath);
            if (!entry.isDirectory()) {
                //如果是文件，就先创建一个文件，然后用io流把内容copy过去
                new File(zipFilePath).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(zipFilePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(zipFile.getInputStream(entry));
                    byte[] buff = new byte[BUFFER_SIZE];
                    int len = 0;
                    while ((len = bis.read(buff)) != -1) {
                        bos.write(buff, 0, len);
                    }
                    bos.flush();//清空缓存区
                } finally {
                    // bos is closed first and bis is still closed if that throws; if opening the
                    // entry's stream fails, bis stays null, hence the check.
                    try {
                        bos.close();
                    } finally {
                        if (bis != null) {
                            bis.close();
                        }
                    }
                }
            } else if (isCreateDir) {
                //如果是目录，判断是否有此目录，如果没有则创建目录
                File zipChildDir = new File(zipFilePath);
                if (!zipChildDir.exists()) {
                    //目录如果不存在，生成目录
                    zipChildDir.mkdirs();
                }
            }
            // With 4 entries, the first gives (0 + 1) / 4 = 0.25 and the last 1.0; the 1f makes
            // the division floating point.
            zipProgress.percent = (current + 1) * 1f / fileSize;
            zipProgress.zipFile = filePath;
            // The same ZipProgress object is posted every time, so a callback reads whatever
            // values it holds when the UI thread runs it.
            postZip(zipProgress);
            current++;
        }
        } finally {
            zipFile.close();
        }
        // Reached only if every entry was extracted without an IOException, after the archive is
        // closed.
        postFinish(zipProgress);
    }

    private String joinZipDir(String filePath) {
        // With "/" as separator, "a/b.txt" becomes "/b.txt" and keeps its leading separator, so
        // the joined result is e.g. "out//b.txt".
        if (!isCreateDir && filePath.contains(File.separator)) {
            filePath = filePath.substring(filePath.lastIndexOf(File.separator), filePath.length());
        }
        return outPutDirectory.concat(File.separator).concat(filePath);
    }

    private static void checkInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir + File.separator).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
    }

    /**
     * State is written on the worker thread before posting; the listener null check runs later, on
     * the UI thread, inside the Runnable.
     */
    private void postStart(final ZipProgress zipProgress) {
        zipProgress.percent = 0;
        zipProgress.state = ZipProgress.ZIP_START;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onZipListener != null) {
                    onZipListener.onZipStart(zipProgress);
                }
            }
        });
    }

    private void postZip(final ZipProgress zipProgress) {
        zipProgress.state = ZipProgress.ZIP_ZIPPING;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onZipListener != null) {
                    onZipListener.onZipping(zipProgress);
                }
            }
        });
    }

    private void postError(final ZipProgress zipProgress, final ZipException error) {
        zipProgress.state = ZipProgress.ZIP_ERROR;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onZipListener != null) {
                    onZipListener.onZipError(zipProgress, error);
                }
            }
        });
    }

    private void postFinish(final ZipProgress zipProgress) {
        zipProgress.state = ZipProgress.ZIP_FINISH;
        zipProgress.percent = 1f;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onZipListener != null) {
                    onZipListener.onZipFinish(zipProgress);
                }
            }
        });
    }

    @Override
    public void run() {
        try {
            // The lock belongs to this instance, so it only excludes other run calls on the same
            // task object.
            lock.writeLock().lock();
            postStart(zipProgress);
            unZip();
        } catch (IOException e) {
            e.printStackTrace();
            // Only the message is passed to the listener; the stack trace is printed here.
            ZipException zipException = new ZipException(e.getMessage());
            postError(zipProgress, zipException);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
