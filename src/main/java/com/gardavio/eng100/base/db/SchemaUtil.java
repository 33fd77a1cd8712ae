package com.gardavio.eng100.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardavio.eng100.base.utils.LogUtils2;

public class SchemaUtil {
    /**
     * 通过sqlite_master中的建表语句判断字段是否存在
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String fieldName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName ,"%" + fieldName + "%"});
            result = null != cursor && cursor.moveToFirst() ;
        }catch (Exception e){
            LogUtils2.error("TAG", "checkColumnExists2..." + e.getMessage()) ;
        }finally{
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }
        return result ;
    }
}
