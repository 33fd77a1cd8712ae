// Stand-in for com.lzy.okgo.model.HttpParams of the OkGo/OkServer libraries (not served here): ordered text and file parameters of a request.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<FileWrapper>> fileParamsMap = new LinkedHashMap<>();

    /** Adds a text value; it replaces earlier values of the key unless isReplace is given as false. */
    public void put(String key, String value, boolean... isReplace) {
        if (key == null) return;
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = urlParamsMap.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        // This stub stores a null value as an empty string, unlike OkGo, which ignores a put whose
        // value is null.
        values.add(value == null ? "" : value);
    }

    public void put(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }





    /** A file part: the file and the file name sent for it. */
    public static class FileWrapper {
        public final File file;
        public final String fileName;

        public FileWrapper(File file, String fileName) {
            this.file = file;
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return file.getPath();
        }
    }

    /** Adds a file; a request with files is sent as multipart/form-data. */
    public void put(String key, File file) {
        if (file != null) put(key, file, file.getName());
    }

    public void put(String key, File file, String fileName) {
        if (key == null || file == null) return;
        List<FileWrapper> files = fileParamsMap.get(key);
        if (files == null) {
            files = new ArrayList<>();
            fileParamsMap.put(key, files);
        }
        files.add(new FileWrapper(file, fileName != null ? fileName : file.getName()));
    }

    public void putFileParams(String key, List<File> files) {
        if (files != null) {
            for (File file : files) put(key, file);
        }
    }

    public void put(HttpParams params) {
        if (params == null) return;
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        for (Map.Entry<String, List<FileWrapper>> e : params.fileParamsMap.entrySet()) {
            fileParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }



    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : urlParamsMap.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            sb.append(e.getKey()).append("=").append(e.getValue().size() == 1 ? e.getValue().get(0) : e.getValue());
        }
        for (Map.Entry<String, List<FileWrapper>> e : fileParamsMap.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        return sb.toString();
    }
}
