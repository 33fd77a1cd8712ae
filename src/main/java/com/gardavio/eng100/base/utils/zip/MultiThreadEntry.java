/*
 * Runnable that extracts a single ZipFile entry into an output directory. The constructor opens
 * the entry's input stream. run takes this instance's write lock, calls unzipFiles, then closes
 * the stream and releases the lock, and rethrows any IOException wrapped in a RuntimeException.
 * unzipFiles rejects entries that resolve outside the directory, creates directory entries, and
 * copies a file entry's bytes into a new file.
 */
package com.gardavio.eng100.base.utils.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 创建线程进行Zip的解压，说白就是把Zip包里面的每个文件一一展开。注意所有的文件，都是放在指定的位置。
 */
class MultiThreadEntry implements Runnable {
    public static final int BUFFER_SIZE = 4096;
    private ZipEntry zipEntry;
    private BufferedInputStream bis;
    private String outputDirectory;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * The entry's stream is opened here, before run, and run closes it, so an instance can extract
     * its entry only once.
     */
    public MultiThreadEntry(ZipFile zf, ZipEntry ze, String outputDirectory) throws IOException {
        this.zipEntry = ze;
        this.outputDirectory = outputDirectory;
        bis = new BufferedInputStream(zf.getInputStream(ze));//获取输入流
    }

    @Override
    public void run() {
        try {
            lock.writeLock().lock();//加锁
            unzipFiles(zipEntry, outputDirectory);
        } catch (IOException e) {
            // 解压失败时向调用方抛出异常，下面仍会关闭输入流
            throw new RuntimeException(e);
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                lock.writeLock().unlock();//释放锁
            }
        }
    }

    public void unzipFiles(ZipEntry el, String outputDir) throws IOException {
        byte[] buff = new byte[BUFFER_SIZE];
        String entryName = el.getName();
        // The entry name, as already decoded by the ZipFile, becomes the on-disk name.
        String filePath = entryName;//直接使用条目名
        // For outputDir "/data/out" and entry "a/b.txt" this yields "/data/out/a/b.txt".
        String targetPath = outputDir + File.separator + filePath;
        // The check comes before anything is created, so an entry such as "../x" fails with
        // IOException and touches no files.
        checkInsideDir(outputDir, targetPath);
        File targetFile = new File(targetPath);
        //判断是文件还是目录
        if (el.isDirectory()) {
            targetFile.mkdirs();
            return;
        }
        File parent = targetFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(targetFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
        try {
            int len = 0;
            while ((len = bis.read(buff, 0, BUFFER_SIZE)) != -1) {
                bos.write(buff, 0, len);
            }
            bos.flush();//清空缓存区
        } finally {
            bos.close();
        }
    }

    /**
     * Compares canonical paths, so ".." is resolved first: base "/data/out" with "/data/out/../x"
     * gives "/data/x", which fails. Ending the prefix with the separator also rejects a sibling
     * such as "/data/outside".
     */
    private static void checkInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir + File.separator).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
    }
}
