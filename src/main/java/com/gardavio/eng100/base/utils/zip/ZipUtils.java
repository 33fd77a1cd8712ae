/*
 * Zips files and folders, and unzips archives by first creating directory entries and then
 * extracting every entry on its own thread, waiting for all of them. zipFile and zipFiles feed
 * addToZip, which recurses through folders and stores paths relative to each source's parent.
 * unzipAll runs unzipFile for each .zip in a folder, one archive after another; listZipEntries
 * reads entry names from a stream, and renameWithSuffix renames through FileHelper.
 */
package com.gardavio.eng100.base.utils.zip;

import com.gardavio.eng100.base.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip文件操作工具类，zip解压缩文件时每个条目使用一个线程
 */
public class ZipUtils {
    /**
     * 压缩文件列表
     */
    public static String zipFiles(File[] srcfiles, String zipfile) throws Exception {

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));
        for (File file : srcfiles) {
            // Each source becomes a top-level name in the archive: /a/b/report.txt is stored as
            // report.txt, and a folder /a/docs as docs/...
            addToZip(file.getParent() + File.separator, file.getName(), out);
        }
        out.finish();
        out.close();
        return zipfile;
    }

    /**
     * 压缩文件
     */
    public static String zipFile(String srcfile, String zipfile) throws Exception {

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));
        File file = new File(srcfile);
        addToZip(file.getParent() + File.separator, file.getName(), out);
        out.finish();
        out.close();
        return zipfile;
    }

    /**
     * 递归压缩文件夹
     */
    private static void addToZip(String path, String srcfile, ZipOutputStream out) throws Exception {

        if (out != null) {
            File file = new File(path + srcfile);
            if (file.isFile()) {
                // The entry name is the path relative to the source's parent, built up by the
                // recursion.
                ZipEntry entry = new ZipEntry(srcfile);
                FileInputStream in = new FileInputStream(file);
                out.putNextEntry(entry);
                int count;
                byte[] buffer = new byte[4096];
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                out.closeEntry();

            } else {
                String fileList[] = file.list();
                // 如果没有子文件, 则添加进去即可
                if (fileList.length <= 0) {
                    ZipEntry entry = new ZipEntry(srcfile + File.separator);
                    out.putNextEntry(entry);
                    out.closeEntry();
                }
                // 如果有子文件, 遍历子文件
                for (int i = 0; i < fileList.length; i++) {
                    // The folder name stays in the entry name, so docs/x/y.txt is stored as
                    // "docs/x/y.txt" and equal names in different folders stay distinct.
                    addToZip(path, srcfile + "/" + fileList[i], out);
                }
            }
        }
    }

    public static void unzipAll(String zipDir, String tarDir) throws IOException {
        File zipDirectory = new File(zipDir);

        File[] fileList = zipDirectory.listFiles();

        // Only direct children whose names end in .zip are unzipped, in listFiles order, all into
        // the same tarDir; a failure stops the rest.
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].getName().endsWith(".zip")) {
                ZipUtils.unzipFile(zipDir + File.separator + fileList[i].getName(), tarDir);
            }
        }
    }

    public static void unzipFile(String zipPath, String targetDir) throws IOException {
        List<ZipEntry> zipEntryList = new ArrayList<>();
        File destDir = new File(targetDir);
        if (!destDir.exists()) { // 如果目标目录不存在则先创建目录
            destDir.mkdirs();
        }
        // 只读打开压缩文件
        ZipFile zipFile = new ZipFile(zipPath);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry.isDirectory()) { // 如果是目录则先创建对应目录

                // Drops the trailing slash of the directory entry name: docs/x/ becomes docs/x.
                String name = entry.getName().substring(0, entry.getName().length() - 1);
                String destPath = targetDir + File.separator + name;
                File destFile = new File(destPath);
                // Checked before mkdir, so an entry like ../out/ throws before anything is
                // created.
                checkInsideDir(targetDir, destFile);
                if (!destFile.exists()) {
                    // mkdir creates only the last level; if a parent is missing it fails quietly,
                    // and the extractor's mkdirs creates the path later.
                    destFile.mkdir();
                }
            }
            zipEntryList.add(entry);
        }
        // 完成ZipEntry的加入后开始也循环解压每个条目
        try {
            extractEntries(zipFile, zipEntryList, targetDir);
        } finally {
            // Closed only after all threads have joined, since each extractor reads from this
            // ZipFile.
            zipFile.close();
        }
    }

    private static void checkInsideDir(String baseDir, File file) throws IOException {
        String base = new File(baseDir + File.separator).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
    }

    /**
     * One thread per entry; all are joined before returning, and the first uncaught failure
     * is rethrown to the caller as an IOException.
     */
    private static void extractEntries(ZipFile zipFile, List<ZipEntry> zipEntryList, String destDir) throws IOException {
        List<Thread> threads = new ArrayList<>();
        // A one-slot array lets the handler, which runs on the worker threads, record the first
        // failure; later ones are dropped.
        final Throwable[] failure = new Throwable[1];
        for (ZipEntry zipEntry : zipEntryList) {

            // The constructor opens the entry stream here, on the calling thread, so an
            // IOException at this point aborts before later threads start, while earlier ones keep
            // running.
            ZipEntryExtractor task = new ZipEntryExtractor(zipFile, zipEntry, destDir);
            Thread thread = new Thread(task);
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    synchronized (failure) {
                        if (failure[0] == null) {
                            failure[0] = e;
                        }
                    }
                }
            });
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the interruption becomes an IOException;
                // threads not yet joined keep running.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
        synchronized (failure) {
            if (failure[0] != null) {
                // Example: three entries where the second fails; all three are joined, then its
                // RuntimeException is thrown wrapped in an IOException.
                throw new IOException(failure[0]);
            }
        }
    }





    public static List<String> listZipEntries(String zipFilePath) throws Exception {
        List<String> fileList = new ArrayList<String>();

        BufferedInputStream originalBis = new BufferedInputStream(new FileInputStream(zipFilePath));

        // Reads local headers sequentially, so entries appear in the order they are stored in the
        // file.
        ZipInputStream zis = new ZipInputStream(originalBis);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                // Names are already decoded by ZipInputStream. Directory entries are
                // skipped.
                fileList.add(entry.getName());
            }
        }
        zis.closeEntry();
        zis.close();
        return fileList;
    }


    /**
     * 重命名文件，加上后缀
     */
    public static File renameWithSuffix(File file, String suffix) {
        if (file != null) {
            // The renamed file replaces the input only when FileHelper returns non-null; otherwise
            // the original File is returned unchanged, and null input gives null.
            File renameFile = FileHelper.renameFile(file.getParent(), file.getName(), suffix + ".zip");
            if (renameFile != null) {
                file = renameFile;
            }
        } else {
            file = null;
        }
        return file;
    }
}
