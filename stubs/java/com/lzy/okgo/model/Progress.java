// Stand-in for com.lzy.okgo.model.Progress of the OkGo/OkServer libraries (not served here): state of one download task.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** 0..1 */
    public float fraction;
    /** -1 while unknown */
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public long date = System.currentTimeMillis();
    public transient Throwable exception;
    /** HTTP status of the last download response (0: none yet). */
    public int responseCode;
    public Serializable extra1;
    public Serializable extra2;
    public Serializable extra3;

    @Override
    public String toString() {
        return "Progress{tag=" + tag + ", status=" + status + ", fraction=" + fraction + ", currentSize=" + currentSize
                + ", totalSize=" + totalSize + ", filePath=" + filePath + ", url=" + url + "}";
    }
}
