/*
 * Provides one shared manager that copies a bundled SQLCipher dictionary database from the app
 * assets into private storage and opens it with the password from SQLite. init and openSQLite copy
 * the asset when it is needed and record success in a shared-preferences flag; getSqLiteDatabase
 * then opens a new connection on each call. getDBVersion and updateDBVersion each open a
 * connection this way, work on the D_Version table, and close the connection before returning.
 * copySQLite replaces a database file from a filesystem path and sets the same flag.
 */
package com.gardavio.eng100.word.data;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.SpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLiteManager {

    /**
     * The single shared instance, created lazily by getManager.
     */
    private static SQLiteManager manager = null;

    private final Context context;

    /**
     * Holds the last connection opened by getSqLiteDatabase; callers close the one they receive.
     */
    private SQLiteDatabase sqLiteDatabase;


    private String TAG = "SQLiteManager";


    //数据库存储路径
    private String dbPath = null;


    private SQLiteManager(Context context) {
        this.context = context;
    }

    //获取单例对象
    public static SQLiteManager getManager(Context context) {
        if (manager == null) {
            synchronized (SQLiteManager.class) {
                if (manager == null) {
                    // The context passed on the first call is kept for good, and contexts passed
                    // on later calls are ignored.
                    manager = new SQLiteManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * 主要做加载基本信息
     *
     * @param assertPath 存储在assert的路径
     * @param targetPath 存储在手机中路径
     */
    public boolean init(String assertPath, String targetPath) {
        // SQLCipher's native libraries must be loaded before any database can be opened.
        SQLiteDatabase.loadLibs(context);
        File file = new File(targetPath);
        boolean exitAssetsSQLite = SpUtils.getBoolean(Sp.CACHE_SHARED_NAME, Sp.IS_COPY_ASSETS_SQLITE, false);
        // Copies when the target file is missing or the copy flag was never set. For example, an
        // existing file with the flag true skips the copy and returns true.
        if (!file.exists() || !exitAssetsSQLite) {//表示第一次创建
            //判断是否存在原始库,不存在生成一个
            return openAssertSQL(assertPath, targetPath);
        }
        return exitAssetsSQLite;
    }

    /**
     * 确认数据库文件存在，并记录其路径
     */
    private boolean openSQLite() {
        // Checks the fixed path db_path plus Dictionary.db, whatever target path init was given.
        File dbfile = new File(SQLite.db_path.concat(SQLite.db_name));
        if (dbfile.exists()) {
            dbPath = dbfile.getPath();
        } else {//否则从Assets中复制数据库文件
            // Copies the bundled asset only when that file is missing, then checks the file again
            // before recording its path.
            boolean isSuccess = openAssertSQL(SQLite.db_assert_path, SQLite.db_path.concat(SQLite.db_name));
            if (isSuccess) {
                if (dbfile.exists())
                    dbPath = dbfile.getPath();
                else
                    return false;
            } else {
                Log.i(TAG, "数据库映射失败");
                return false;
            }

        }
        return true;
    }

    /**
     * 获取SQLiteDatabase对象
     *
     * @return SQLiteDatabase对象
     */
    public SQLiteDatabase getSqLiteDatabase() {
        boolean openSQLite = openSQLite();
        if (!openSQLite) {
            // A copy failure surfaces as a NullPointerException, which getDBVersion and
            // updateDBVersion catch.
            throw new NullPointerException("没有单词数据！");
        }
        synchronized (this) {
            File file = context.getDatabasePath(dbPath);
            if (!file.exists())
                throw new NullPointerException("数据库不存在");
            // Opens a new connection on each call and replaces the field, so each caller must
            // close the connection it gets.
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file.getPath(), SQLite.pwd, null, null);
            return sqLiteDatabase;
        }
    }


    /**
     * 从assert 文件复制到新的路径
     *
     * @param assertPath 存储在assert的路径
     * @param targetPath 存储在手机中路径
     */
    private boolean openAssertSQL(String assertPath, String targetPath) {
        // Creates the parent folders and the target file, then streams the asset in 8192-byte
        // chunks. On any exception it returns false and leaves the copy flag unset.
        File file = null;
        InputStream is = null;
        OutputStream os = null;
        BufferedInputStream bi = null;
        BufferedOutputStream bf = null;
        try {
            file = new File(targetPath);
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            //获取InputStream
            is = context.getAssets().open(assertPath);
            os = new FileOutputStream(targetPath);
            bi = new BufferedInputStream(is);
            bf = new BufferedOutputStream(os);
            int count;
            final int bufferSize = 8192;
            byte[] bytes = new byte[bufferSize];
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = bi.read(bytes)) > 0) {
                bf.write(bytes, 0, count);
                bf.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Errors while closing are only logged and do not change the result.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (bi != null) {
                    bi.close();
                }
                if (bf != null) {
                    bf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //存储状态
        SpUtils.putBoolean(Sp.CACHE_SHARED_NAME, Sp.IS_COPY_ASSETS_SQLITE, true);
        // The flag is set only after the copy finished without an exception.
        return true;
    }

    /**
     * 复制文件到新的路径
     *
     * @param assertPath 源文件路径
     * @param targetPath 存储在手机中路径
     */
    public boolean copySQLite(String assertPath, String targetPath) {
        // Works like openAssertSQL, but reads from a filesystem path instead of the assets, and
        // sets the same copy flag on success.
        File file = null;
        InputStream is = null;
        OutputStream os = null;
        BufferedInputStream bi = null;
        BufferedOutputStream bf = null;
        try {
            file = new File(targetPath);
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Any existing target is deleted, so the copy starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            //获取InputStream
            is = new FileInputStream(assertPath);
            os = new FileOutputStream(targetPath);
            bi = new BufferedInputStream(is);
            bf = new BufferedOutputStream(os);
            int count;
            final int bufferSize = 8192;
            byte[] bytes = new byte[bufferSize];
            while ((count = bi.read(bytes)) > 0) {
                bf.write(bytes, 0, count);
                bf.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (bi != null) {
                    bi.close();
                }
                if (bf != null) {
                    bf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //存储状态
        SpUtils.putBoolean(Sp.CACHE_SHARED_NAME, Sp.IS_COPY_ASSETS_SQLITE, true);
        return true;
    }

    /**
     * 查询单词数据库版本号
     *
     * @return 返回数据库版本号
     */
    public String getDBVersion() {
        // Returns "" when the database is not open. It returns "0" on any failure, including an
        // empty version table, where moveToFirst fails and getString throws.
        String VersionCode = "";
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // The connection opened here is closed in the finally block.
            sqLiteDatabase = getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                // Rows are sorted by ID descending and the cursor then moves to the first row, so
                // the largest ID is read. For IDs 1, 2 and 3 the value comes from ID 3.
                cursor = sqLiteDatabase.rawQuery("select VersionCode from " + SQLite.wh_DB_Version + " order by ID desc", null);
                //取ID最大的数据
                cursor.moveToFirst();
                VersionCode = cursor.getString(cursor.getColumnIndex("VersionCode"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            VersionCode = "0";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
        }
        return VersionCode;
    }

    /**
     * 更新数据库版本信息
     *
     * @param VersionCode 数据库版本号
     * @return true 更新成功；false 更新失败
     */
    public boolean updateDBVersion(String VersionCode) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();

            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("VersionCode", VersionCode);
            // With no where clause, every row of D_Version gets the new code. With three rows, all
            // three change and the method returns true; an empty table updates 0 rows and returns
            // false.
            int update = sqLiteDatabase.update(SQLite.wh_DB_Version, values, null, null);
            if (update > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures return false, including the NullPointerException that getSqLiteDatabase
            // throws when no database file can be prepared.
            return false;
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
        }
        return false;
    }
}
