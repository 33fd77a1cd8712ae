/*
 * Handles SQLite corruption reports by doing nothing, in place of Android's default handler, which
 * deletes the database file.
 */
package com.gardavio.eng100.base.db;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库损坏自定义处理
 */
public class DBErrorHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        // 数据库损坏时不做处理
    }
}
