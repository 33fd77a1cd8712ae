// Stand-in for com.lzy.okgo.utils.IOUtils of the OkGo/OkServer libraries (not served here): file helpers.
package com.lzy.okgo.utils;

import java.io.File;

public class IOUtils {
    /** Deletes a file, or a folder with everything in it. Returns true when nothing is left at the path. */
    public static boolean delFileOrFolder(String path) {
        return path == null || path.isEmpty() || delFileOrFolder(new File(path));
    }

    public static boolean delFileOrFolder(File file) {
        if (file == null || !file.exists()) return true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) delFileOrFolder(child);
        }
        return file.delete();
    }
}
