// Stand-in for com.lzy.okgo.db.DownloadManager of the OkGo/OkServer libraries (not served here): download tasks (Progress rows) kept in SQLite.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * These are all the columns this stub stores for a task, unlike OkGo, whose download table
     * also keeps the task's priority and its serialized request.
     */
    private static final String[] COLUMNS = {"tag", "url", "folder", "filePath", "fileName", "fraction", "totalSize",
            "currentSize", "status", "date", "extra1", "extra2", "extra3"};

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** The stored task with this tag, or null. */
    public synchronized Progress get(String tag) {
        List<Progress> list = query("tag = ?", new String[]{tag});
        return list.isEmpty() ? null : list.get(0);
    }

    /** All stored tasks, oldest first. */
    public synchronized List<Progress> getAll() {
        return query(null, null);
    }

    public synchronized void replace(Progress p) {
        ContentValues v = new ContentValues();
        v.put("tag", p.tag);
        v.put("url", p.url);
        v.put("folder", p.folder);
        v.put("filePath", p.filePath);
        v.put("fileName", p.fileName);
        v.put("fraction", p.fraction);
        v.put("totalSize", p.totalSize);
        v.put("currentSize", p.currentSize);
        v.put("status", p.status);
        v.put("date", p.date);
        v.put("extra1", toBytes(p.extra1));
        v.put("extra2", toBytes(p.extra2));
        v.put("extra3", toBytes(p.extra3));
        DBHelper.db().replace("download", null, v);
    }

    public synchronized void delete(String tag) {
        DBHelper.db().delete("download", "tag = ?", new String[]{tag});
    }

    private List<Progress> query(String where, String[] args) {
        List<Progress> list = new ArrayList<>();
        try (Cursor c = DBHelper.db().query("download", COLUMNS, where, args, null, null, "date ASC")) {
            while (c.moveToNext()) {
                Progress p = new Progress();
                p.tag = c.getString(0);
                p.url = c.getString(1);
                p.folder = c.getString(2);
                p.filePath = c.getString(3);
                p.fileName = c.getString(4);
                p.fraction = c.getFloat(5);
                p.totalSize = c.getLong(6);
                p.currentSize = c.getLong(7);
                p.status = c.getInt(8);
                p.date = c.getLong(9);
                p.extra1 = fromBytes(c.getBlob(10));
                p.extra2 = fromBytes(c.getBlob(11));
                p.extra3 = fromBytes(c.getBlob(12));
                list.add(p);
            }
        }
        return list;
    }

    private static byte[] toBytes(Serializable value) {
        if (value == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(value);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    private static Serializable fromBytes(byte[] bytes) {
        if (bytes == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
