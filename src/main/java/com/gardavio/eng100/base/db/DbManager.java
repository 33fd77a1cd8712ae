/*
 * Shares one SQLiteDatabase through a reference count. initialize must run before getInstance,
 * which otherwise throws, and later initialize calls are ignored. openDatabase increments the
 * count and fetches the writable database only for the first opener. closeDatabase decrements the
 * count, and the last closer closes the database.
 */
package com.gardavio.eng100.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DbManager {

    private static SQLiteOpenHelper helper;
    private static DbManager instance;

    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;

    public static synchronized void initialize(SQLiteOpenHelper sqLiteOpenHelper) {
        if (instance == null) {
            instance = new DbManager();
            helper = sqLiteOpenHelper;
        }
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DbManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Example: two opens give a count of 2; the first close leaves the database open, and the
     * second closes it. Each close needs a matching open.
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }
}
