/*
 * Tells whether a table has a column by reading the column names of an empty query result.
 */
package com.gardavio.eng100.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardavio.eng100.base.utils.LevelLogger;

public class SchemaUtil {
    /**
     * 通过查询表的列名判断字段是否存在
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String fieldName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            // limit 0 returns no rows but still carries the column names, and getColumnIndex gives
            // -1 for an absent name. Any error is logged and yields false.
            cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
            result = null != cursor && cursor.getColumnIndex(fieldName) != -1 ;
        }catch (Exception e){
            LevelLogger.error("TAG", "checkColumnExists2..." + e.getMessage()) ;
        }finally{
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }
        return result ;
    }
}
