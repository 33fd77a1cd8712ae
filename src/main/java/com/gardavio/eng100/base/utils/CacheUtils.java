/*
 * Sums file sizes under a directory tree, formats a byte count with binary units, and deletes a
 * tree depth-first.
 */
package com.gardavio.eng100.base.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小统计与清除
 */
public class CacheUtils {

    /**
     * @return 目录下所有文件的字节数
     */
    public static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // A path that does not exist is not a file and lists as null, so it counts as 0 bytes.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数显示为 B、KB、MB、GB
     */
    public static String formatFileSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB, and #.## drops trailing
        // zeros. For example, 1536 gives 1.5KB, 1024 gives 1KB, and 5 TB stays as 5120GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(size).concat(units[unit]);
    }

    /**
     * 删除目录下的内容，deleteSelf 为true时连目录一起删除
     */
    public static void deleteRecursively(String path, boolean deleteSelf) {
        File file = new File(path);
        // Children are removed before the directory itself because a non-empty directory cannot be
        // deleted. The results of delete are not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child.getPath(), true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }
}
