// Stand-in for the okgo.db storage of the OkGo/OkServer libraries (not served here): the SQLite file holding the response cache, cookies and download tasks.
package com.lzy.okgo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;

public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, "okgo.db", null, 1);
    }

    public static synchronized SQLiteDatabase db(Context context) {
        if (instance == null) instance = new DBHelper(context.getApplicationContext());
        return instance.getWritableDatabase();
    }

    /** The database in the context given to OkGo.getInstance().init(..). */
    public static SQLiteDatabase db() {
        return db(OkGo.getInstance().getContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, code INTEGER, message TEXT, headers TEXT, body BLOB, time INTEGER)");
        db.execSQL("CREATE TABLE cookie (host TEXT, name TEXT, domain TEXT, path TEXT, cookie TEXT,"
                + " PRIMARY KEY (host, name, domain, path))");
        db.execSQL("CREATE TABLE download (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT, fileName TEXT,"
                + " fraction REAL, totalSize INTEGER, currentSize INTEGER, status INTEGER, date INTEGER,"
                + " extra1 BLOB, extra2 BLOB, extra3 BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
