/*
 * Corruption callback that does nothing, so this handler neither deletes nor reopens a corrupted
 * database.
 */
package com.gardavio.eng100.base.db;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class DbCorruptionHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase sqLiteDatabase) {
    }
}
