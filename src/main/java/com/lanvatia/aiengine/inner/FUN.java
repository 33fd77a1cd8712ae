/*
 * Static helpers for matching integer strings, decoding NUL-terminated byte buffers as UTF-8, hex
 * encoding, path and file-tree handling, reading and writing whole files as strings, and hashing
 * or unzipping files packaged as Android assets. unzipAsset ties several of them together: it
 * empties or creates the target with deleteFilesInDir and deleteFileRecursive, streams each zip
 * entry through _copyZipEntryToFile, and reports progress through UnzipHint. md5sumOfAsset builds
 * its result with bytesToHex. The class keeps no mutable state; failures while closing streams are
 * only printed, while other I/O failures reach the caller as IOException or BaseException.
 */
package com.lanvatia.aiengine.inner;

import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FUN {

    /**
     * Shared charset for the UTF-8 decoding helpers below, looked up once when the class loads.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /*
     * @example
     * [+-]1234
     * 1234
     */
    private static final Pattern INT_PATTEN = Pattern.compile("^[+-]?\\d+");

    /**
     * matches() must cover the whole string, so only an optional sign followed by digits passes:
     * "+12" and "007" are true, while "1.5", "12a" and "" are false.
     */
    public static boolean matchInt(@Nullable String s) {
        if (s == null) return false;
        else return INT_PATTEN.matcher(s).matches();
    }

    /*
     * c风格字符串的长度：以\0结束的字节数组，最多取length个字节
     */
    public static int strLen(@Nullable byte[] origin, int length) {
        // A null buffer counts as length 0, so the decoding helpers below yield an empty string
        // for it.
        if (origin == null) return 0;

        // Scanning stops at the first zero byte or at min(length, origin.length), whichever comes
        // first. For example, bytes {65, 66, 0, 67} with length 10 give 2, and a negative length
        // gives 0 because the loop never runs.
        int len = Math.min(length, origin.length);
        int idx = 0;
        while (idx < len) {
            if (origin[idx] == 0) break;
            ++idx;
        }
        return idx;
    }

    @NonNull
    public static String bytesToUTF8String(@NonNull byte[] origin) {
        // Decodes only the bytes before the first zero byte, so trailing padding in a fixed-size C
        // buffer is dropped.
        int len = strLen(origin, origin.length);
        return new String(origin, 0, len, UTF8_CHARSET);
    }

    @NonNull
    public static String bytesToUTF8String(@NonNull byte[] origin, int length) {
        // Same as the overload above, but the scan is also capped at length bytes.
        int len = strLen(origin, length);
        return new String(origin, 0, len, UTF8_CHARSET);
    }

    @NonNull
    static String bytesToHex(@NonNull byte[] data) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Each byte becomes two lowercase hex characters, high nibble first.
        char[] hexChars = new char[data.length * 2];
        for (int i = 0; i < data.length; ++i) {
            // Masking with 0xFF turns a negative byte into 0..255 before the shift. For example,
            // (byte) 0xAF gives v = 175, which maps to "a" then "f".
            int v = data[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 获取去掉后缀的基本文件名
     * e.g.
     * /storage/emulated/0/app/audios/2913--.mp3 -> 2913--
     * /storage/emulated/0/app/audios/2913 -> 2913
     *
     * @param path  文件完整路径
     * @return 文件名
     */
    @NonNull
    public static String fileBaseName(@NonNull String path) {
        // When there is no separator, lastIndexOf returns -1 and the substring starts at 0, so a
        // bare name passes through unchanged.
        String filename = path.substring(path.lastIndexOf(File.separator) + 1);
        int suffixIndex = filename.lastIndexOf(".");
        // Requiring suffixIndex > 0 keeps names that only start with a dot, such as ".profile",
        // whole. Only the last suffix is removed, so "a.tar.gz" becomes "a.tar".
        return suffixIndex > 0 ? filename.substring(0, suffixIndex) : filename;
    }

    /**
     * 递归删除文件或目录
     * 不保留原始目录
     *
     * @param file 文件或目录
     * @return 删除是否成功
     */
    public static boolean deleteFileRecursive(@NonNull File file) {
        // A path that does not exist counts as already deleted.
        if (!file.exists()) return true;
        if (!file.isDirectory()) {
            return file.delete();
        }
        // A directory is only removed when its parent exists and is writable; otherwise the method
        // returns false without touching anything.
        File parent = file.getParentFile();
        if (null == parent) return false;
        if (!parent.canWrite()) return false;

        boolean success = false;
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                success = f.delete();
            } else {
                success = deleteFileRecursive(f);
            }
            // The first child that fails stops the walk and returns false, so earlier children
            // stay deleted and the tree is left partly removed.
            if (!success) return false;
        }
        // The directory itself is deleted last, once it has been emptied.
        return file.delete();
    }

    /**
     * 删除文档下的所有文件
     *
     * @param dir 文档目录
     * @return 删除是否成功
     */
    static boolean deleteFilesInDir(@NonNull File dir) {
        // Unlike deleteFileRecursive, a missing directory is reported as failure here. The
        // directory itself is kept and only its children are removed.
        if (!dir.exists()) return false;
        if (!dir.isDirectory()) return false;
        if (!dir.canWrite()) return false;

        // An empty directory leaves success at true.
        boolean success = true;
        for (File f : dir.listFiles()) {
            success = deleteFileRecursive(f);
            if (!success) break;
        }
        return success;
    }

    @NonNull
    public static String readStringFile(@NonNull File file) throws IOException {
        // The buffer is sized from the file length cast to int, and the bytes are decoded with the
        // platform default charset, not UTF8_CHARSET.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        try {
            int len = fis.read(buffer);
            return new String(buffer, 0, len);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public static void saveStringFile(@NonNull File file, @NonNull String s) throws IOException {
        // FileWriter truncates any existing content and encodes with the platform default charset.
        FileWriter fw = new FileWriter(file);
        try {
            fw.write(s);
        } finally {
            try {
                fw.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @NonNull
    public static String md5sumOfAsset(@NonNull AssetManager am, @NonNull String assetPath) throws BaseException {
        final MessageDigest digest;
        try {
            // MD5 yields 16 bytes, which bytesToHex turns into a 32-character lowercase string.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // never get here
            throw new BaseException("md5sumOfAsset(): NoSuchAlgorithmException " + e.getMessage(), e);
        }

        InputStream input;
        try {
            input = am.open(assetPath);
        } catch (IOException e) {
            throw new BaseException("md5sumOfAsset(): open asset fail: " + assetPath, e);
        }
        try {
            // read all, compute md5sum
            byte[] buffer = new byte[4096];
            int rl;
            // The asset is streamed in 4096-byte chunks until read returns -1, so it never has to
            // fit in memory.
            while ((rl = input.read(buffer, 0, buffer.length)) >= 0) {
                digest.update(buffer, 0, rl);
            }
        } catch (IOException e) {
            throw new BaseException("md5sumOfAsset(): read asset fail: " + assetPath, e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // digest() is called only after the whole stream has been read and closed.
        return bytesToHex(digest.digest());
    }

    /**
     * Progress callback for unzipAsset. The value passed is a fraction of the asset size, where
     * 1.0 means done, not a percentage.
     */
    public interface UnzipHint {

        void onProgress(float percent);
    }

    public static void unzipAsset(@NonNull AssetManager am, @NonNull String assetPath,
                                  @NonNull File target, @Nullable UnzipHint hint) throws BaseException {
        // An existing target must be a writable directory, and its old contents are cleared before
        // extraction.
        if (target.exists()) {
            if (!target.isDirectory())
                throw new BaseException("unzipAsset fail: target isn't dir: " + target.getAbsolutePath());
            if (!target.canWrite())
                throw new BaseException("unzipAsset fail: cannot write to target dir: " + target.getAbsolutePath());
            if (!deleteFilesInDir(target))
                throw new BaseException("unzipAsset fail: delete old files fail: " + target.getAbsolutePath());
        }
        if (!target.exists()) {
            if (!target.mkdirs()) {
                throw new BaseException("unzipAsset fail: create target dir fail: " + target.getAbsolutePath());
            }
        }

        final File targetDir;
        try {
            // The canonical form of the target is the base for the containment check, so that
            // symbolic links and ".." in the target path cannot skew the prefix comparison.
            targetDir = target.getCanonicalFile();
        } catch (IOException e) {
            throw new BaseException("unzipAsset fail: IOException " + e.getMessage());
        }

        final InputStream assIs;
        try {
            assIs = am.open(assetPath);
        } catch (IOException e) {
            throw new BaseException("unzipAsset fail: open asset fail: " + assetPath, e);
        }

        final int totalLen;
        try {
            // available() on the opened asset is taken as the total size for progress.
            totalLen = assIs.available();
        } catch (IOException e) {
            try {
                assIs.close();
            } catch (IOException closeError) {
                ThrowableExtension.printStackTrace(closeError);
            }
            throw new BaseException("unzipAsset fail: IOException " + e.getMessage(), e);
        }

        ZipInputStream zipIs = new ZipInputStream(assIs);
        try {
            int readLen = 0;
            try {
                ZipEntry entry;
                while ((entry = zipIs.getNextEntry()) != null) {
                    // 文件不能超出文件包
                    if (entry.isDirectory()) {
                        File ef = new File(targetDir, entry.getName());
                        if (!ef.exists()) {
                            if (!ef.mkdirs())
                                throw new IOException("mkdirs fail: " + ef.getAbsolutePath());
                        }
                    } else {
                        File ef = new File(targetDir, entry.getName());
                        String efpath = ef.getCanonicalPath();
                        // The canonical path of each file entry must lie under the target
                        // directory plus a separator. An entry named "../x" resolves outside it
                        // and aborts the whole extraction with an error.
                        if (!efpath.startsWith(targetDir.getAbsolutePath() + File.separator))
                            throw new IOException("extract out of bundle: " + entry.getName());
                        // Parent directories are created on demand, because a zip may list files
                        // without separate directory entries.
                        final File dir = ef.getParentFile();
                        if (!dir.exists()) {
                            if (!dir.mkdirs())
                                throw new IOException("mkdirs fail: " + dir.getAbsolutePath());
                        }
                        _copyZipEntryToFile(zipIs, ef);
                    }

                    if (hint != null) {
                        // Progress adds up the compressed sizes of the entries. For example, an
                        // entry of 250 compressed bytes in a 1000-byte asset reports 0.25.
                        readLen += entry.getCompressedSize();
                        hint.onProgress(((float) readLen) / totalLen);
                    }
                }
            } catch (IOException e) {
                throw new BaseException("unzipAsset fail: " + e.getMessage(), e);
            }
        } finally {
            try {
                zipIs.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The final 1.0 is reported only when the loop finishes without an exception.
        if (hint != null) hint.onProgress(1.f);
    }

    // not close is
    private static void _copyZipEntryToFile(@NonNull ZipInputStream is, @NonNull File outFile) throws IOException {
        // The entry is copied from the current position of the zip stream until read returns -1 at
        // the end of that entry. The zip stream is left open so the caller can move on to the next
        // entry.
        try {
            // If the file already exists, the message is only logged and the file is then
            // overwritten, because FileOutputStream truncates it.
            boolean rst = outFile.createNewFile();
            if (!rst) {
                AILog.d("lanvatia", "create file but it already exists: " + outFile.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new IOException("create file fail: " + outFile.getAbsolutePath());
        }

        final FileOutputStream os;
        try {
            os = new FileOutputStream(outFile);
        } catch (IOException e) {
            throw new IOException("copy file fail: " + outFile.getAbsolutePath());
        }

        try {
            int rl;
            byte[] buffer = new byte[4096];
            while ((rl = is.read(buffer)) >= 0) {
                os.write(buffer, 0, rl);
            }
        } catch (IOException e) {
            throw new IOException("copy file fail: " + outFile.getAbsolutePath());
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
