/*
 * Static logger that writes to Android's log and, when a file has been set, appends the same line
 * to that file with a level label. A message is dropped when its level is below the current
 * threshold, which starts at INFO, so d() prints nothing by default. Each message gets the calling
 * file and line appended before output. setLogFile truncates the chosen file once, and every later
 * message reopens it in append mode. It holds no open handle between calls.
 */
package com.lanvatia.aiengine.inner;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 轻量级的日志打印工具
 */
public final class AILog {
    static final int LEVEL_DEBUG = 0;
    static final int LEVEL_INFO  = 1;
    static final int LEVEL_NOTIC = 2;
    static final int LEVEL_WARN  = 3;
    static final int LEVEL_ERROR = 4;

    private static final String SELF_TAG = "AILog";
    private static int _level = LEVEL_INFO;
    private static File _logFile = null;

    /**
     * Out-of-range levels are clamped: -1 becomes DEBUG (0) and 7 becomes ERROR (4).
     */
    static void setLevel(int level) {
        if (level < 0) {
            level = 0;
        }
        if (level > LEVEL_ERROR) {
            level = LEVEL_ERROR;
        }

        _level = level;
    }

    @Nullable
    public static File getLogFile() {
        return _logFile;
    }

    /**
     * Returns true without touching the file when logFile names the current file, by absolute or
     * canonical path; otherwise the existing content is cleared. A null argument turns file output
     * off. On any failure the previous log file stays in use.
     */
    public static boolean setLogFile(@Nullable File logFile) {
        if (logFile == null) {
            _logFile = null;
            return true;
        }

        if (_logFile != null) {
            if (_logFile.getAbsolutePath().equals(logFile.getAbsolutePath())) {
                return true;
            }

            try {
                String path1 = _logFile.getCanonicalPath();
                String path2 = logFile.getCanonicalPath();
                if (path1.equals(path2)) {
                    return true;
                }
            } catch (IOException e) {
                Log.e(SELF_TAG, "setLogFile() fail: " + e.getMessage());
                return false;
            }
        }

        if (! logFile.exists()) {
            try {
                if (! logFile.createNewFile()) {
                    Log.e(SELF_TAG, "setLogFile() fail: createNewFile() fail: " + logFile.getAbsolutePath());
                    return false;
                }
            } catch (IOException e) {
                Log.e(SELF_TAG, "setLogFile() fail: " + e.getMessage());
                return false;
            }
        }

        if (! logFile.isFile()) {
            Log.e(SELF_TAG, "setLogFile() fail: already has a directory with the same name: " + logFile.getAbsolutePath());
            return false;
        }

        FileWriter fileWriter = null;
        try {
            // Opening without append mode truncates the file; writing "" confirms that it can be
            // written.
            fileWriter = new FileWriter(logFile);
            fileWriter.write("");
            fileWriter.flush();
        } catch (IOException e) {
            Log.e(SELF_TAG, "setLogFile() fail: failed to clear file content: " + e.getMessage());
            return false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(SELF_TAG, e.getMessage());
                }
            }
        }

        _logFile = logFile;
        return true;
    }

    public static void e(@Nullable String tag, @Nullable String msg) {
        if (LEVEL_ERROR < _level) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (msg == null) {
            msg = "";
        }
        msg = _appendCallerInfo(msg);
        Log.e(tag, msg);
        _logToFile(LEVEL_ERROR, tag, msg);
    }

    public static void w(@Nullable String tag, @Nullable String msg) {
        if (LEVEL_WARN < _level) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (msg == null) {
            msg = "";
        }
        msg = _appendCallerInfo(msg);
        Log.w(tag, msg);
        _logToFile(LEVEL_WARN, tag, msg);
    }

    public static void n(@Nullable String tag, @Nullable String msg) {
        if (LEVEL_NOTIC < _level) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (msg == null) {
            msg = "";
        }
        msg = _appendCallerInfo(msg);
        // NOTIC has no Android log level of its own, so it goes out as info; the file label still
        // reads [NOTIC].
        Log.i(tag, msg);
        _logToFile(LEVEL_NOTIC, tag, msg);
    }

    public static void i(@Nullable String tag, @Nullable String msg) {
        if (LEVEL_INFO < _level) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (msg == null) {
            msg = "";
        }
        msg = _appendCallerInfo(msg);
        Log.i(tag, msg);
        _logToFile(LEVEL_INFO, tag, msg);
    }

    public static void d(@Nullable String tag, @Nullable String msg) {
        if (LEVEL_DEBUG < _level) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (msg == null) {
            msg = "";
        }
        msg = _appendCallerInfo(msg);
        Log.d(tag, msg);
        _logToFile(LEVEL_DEBUG, tag, msg);
    }

    private static String _appendCallerInfo(@NonNull String msg) {
        String info = null;
        // Frame 0 is this method, frame 1 is the public level method, and frame 2 is its caller,
        // which gives text such as "(Foo.java:42)". This holds only when the method is called
        // directly from e, w, n, i or d.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            info = stack[2].getFileName() + ":" + stack[2].getLineNumber();
        }

        if (info != null) {
            return msg + " (" + info + ")";
        } else {
            return msg;
        }
    }

    private static void _logToFile(int level, @NonNull String tag, @NonNull String msg) {
        if (level < _level) {
            return;
        }

        // The file is re-checked on every message, so if it is deleted or made read-only, file
        // output stops without an error until setLogFile is called again.
        if (_logFile == null || ! _logFile.exists() || ! _logFile.isFile() || ! _logFile.canWrite()) {
            return;
        }

        // The line is formatted as, for example, "[WARN ] <tag> message (Foo.java:42)", followed
        // by a newline.
        msg = _levelName(level) + " <" + tag + "> " + msg;

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(_logFile, true);
            fileWriter.write(msg);
            fileWriter.write("\n");
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NonNull
    private static String _levelName(int level) {
        // Any level at or above ERROR is labelled ERROR, and any unmatched value falls through to
        // DEBUG.
        if (level >= LEVEL_ERROR) return "[ERROR]";
        if (level == LEVEL_WARN)  return "[WARN ]";
        if (level == LEVEL_NOTIC) return "[NOTIC]";
        if (level == LEVEL_INFO)  return "[INFO ]";
        return "[DEBUG]";
    }
}
