/*
 * Applies single-field updates, and error-count deletes, to rows in the app's local SQLite tables:
 * question records, students, word users and answer records. The constructor must run first,
 * because it hands the EngDbHelper singleton to DbManager, and every method then obtains its
 * database through DbManager.getInstance(). Each method opens the shared database, issues one
 * update or delete keyed by a code column, prints and swallows any exception, and calls
 * closeDatabase in finally. All methods return void, so callers cannot tell whether any row
 * matched or whether the write failed. The two error-count methods also report back through a list
 * the caller supplies.
 */
package com.gardavio.eng100.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;

import java.util.List;

public class LocalDataUpdater {
    private final EngDbHelper dbHelper;
    private final Context context;

    public LocalDataUpdater(Context context){
        this.context =context;
        // The helper is a process-wide instance, so constructing several updaters reuses the same
        // helper rather than opening new ones.
        dbHelper = EngDbHelper.getInstance(context);
        // Registers the helper with DbManager; without this step the DbManager.getInstance() calls
        // below would have no helper to open.
        DbManager.initialize(dbHelper);
    }

    public void updateRecordJson(String recordCode, String json){
        try {
            // Every open here is paired with the closeDatabase in finally, so the success path and
            // the caught-exception path both release the database.
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("Json", json);
            // Stamps the row with the current time whenever its Json changes, so the Date column
            // follows the latest write.
            values.put("Date", TextFormatUtils.currentDateTime());
            // Rows are matched by RecordCode; an unknown code updates zero rows and raises
            // nothing.
            database.update(DBTable.QUESTION_RECORD.value(), values, "RecordCode=?", new String[]{recordCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    public void setRecordSync(String recordCode, String isSync){
        try {
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // Only the exact strings "1" and "0" pass. Null, empty or anything else, such as
            // "true", throws at the next branch; the catch below swallows it, so nothing is
            // written and only a stack trace appears.
            if (!TextUtils.isEmpty(isSync) && (isSync.equals("1") || isSync.equals("0"))) {
                ContentValues values = new ContentValues();
                values.put("IsSync", isSync);
                database.update(DBTable.QUESTION_RECORD.value(), values, "RecordCode=?", new String[]{recordCode});
            } else {
                throw new IllegalArgumentException("IsSync不规则，必须等于0或者1！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    public void markRecordSynced(String recordCode){
        try {
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("IsSync", "1");
            // The given code is compared with the UCode column rather than RecordCode, so every
            // question record whose UCode equals it is set to "1".
            database.update(DBTable.QUESTION_RECORD.value(), values, "UCode=?", new String[]{recordCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }


    public void setRealName(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("RealName", value);
            // Each STUDENT setter below has this same shape: the value goes into one column of the
            // rows whose UserCode matches, with no check on the value.
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setGender(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("Gender", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setBirthday(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("Birthday", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setClassCode(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("ClassCode", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setStudentName(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            // Writes the same RealName column as setRealName, so either method overwrites what the
            // other stored.
            values.put("RealName", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setHeadPic(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("HeadPic", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setSchoolName(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("SchoolName", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setGrade(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("Grade", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setClassStr(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("ClassStr", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setPassword(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            // The column name is PassWord with a capital W, and the value is stored exactly as
            // passed in.
            values.put("PassWord", value);
            database.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setPayWordFlag(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("IsPayWord", value);
            // This setter and setBookCode target the WORD_USER table, not STUDENT, though they are
            // keyed by the same UserCode.
            database.update(DBTable.WORD_USER.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    public void setBookCode(String userCode,String value){
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("BookCode", value);
            database.update(DBTable.WORD_USER.value(), values, "UserCode=?", new String[]{userCode});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DbManager.getInstance().closeDatabase();
        }
    }
    // Raises the error count of each code; codes already at 2 or more are collected and then deleted.
    public void updateErrorCounts(List<String> overLimitCodes, List<String> codes){
        SQLiteDatabase database = null;
        Cursor c = null;
        try{
            database = DbManager.getInstance().openDatabase();
            // Each code is looked up on its own. A code with no matching row is skipped after its
            // cursor is closed, so it is neither counted nor deleted.
            for (String code : codes) {
                c = database.query(DBTable.ANSWER_RECORD_TABLE.value(), new String[] {"ErrorCount"},
                        "AnswerCode=?", new String[]{code}, null, null, null);
                if(c != null){
                    if(!c.moveToFirst()){ c.close(); continue; }
                    int errorCount = c.getInt(0);
                    // The cursor is closed before the update because the variable is reused for
                    // the next code's query; otherwise each iteration would leave a cursor open.
                    if(!c.isClosed()) c.close();
                    // Trace for one code across three calls: count 0 becomes 1, then 1 becomes 2,
                    // then 2 is collected and its row deleted. If a code appears twice in one call
                    // with count 1, the first pass raises it to 2 and the second pass collects it.
                    if(errorCount >= 2){
                        overLimitCodes.add(code);
                    }else{
                        errorCount = errorCount + 1;
                        ContentValues values = new ContentValues();
                        values.put("ErrorCount", errorCount);
                        database.update(DBTable.ANSWER_RECORD_TABLE.value(), values,
                                "AnswerCode=?", new String[] {code});
                    }
                }
            }
            // Deletion walks the whole overLimitCodes list. Any codes the caller put in it before
            // the call are deleted too, even if they were not in codes.
            for (String overLimitCode : overLimitCodes) {
                database.delete(DBTable.ANSWER_RECORD_TABLE.value(),"AnswerCode=?", new String[] {overLimitCode});
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Covers the case where an exception left a cursor open in the middle of the loop.
            if(c != null && !c.isClosed()) c.close();
            DbManager.getInstance().closeDatabase();
        }
    }
    // Same as updateErrorCounts, on the answer record db table, logging the affected row counts.
    public void updateErrorCountsLogged(List<String> overLimitCodes, List<String> codes){
        SQLiteDatabase database = null;
        Cursor c = null;
        try{
            database = DbManager.getInstance().openDatabase();
            for (String code : codes) {
                // This query uses ANSWER_RECORD_DB_TABLE instead of ANSWER_RECORD_TABLE; the skip,
                // increment and threshold rules are the same as above.
                c = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[] {"ErrorCount"},
                        "AnswerCode=?", new String[]{code}, null, null, null);
                if(c != null){
                    if(!c.moveToFirst()){ c.close(); continue; }
                    int errorCount = c.getInt(0);
                    if(!c.isClosed()) c.close();
                    if(errorCount >= 2){
                        overLimitCodes.add(code);
                    }else{
                        errorCount = errorCount + 1;
                        ContentValues values = new ContentValues();
                        values.put("ErrorCount", errorCount);
                        // d is the number of rows update reports as changed for this AnswerCode,
                        // normally 1 since the row was just found.
                        int d =  database.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), values,
                                "AnswerCode=?", new String[]{code});
                        LevelLogger.info("更新了" + d + "条");
                    }
                }
            }
            for (String overLimitCode : overLimitCodes) {
                // The logged count is 0 when no row has that code, for example when the caller
                // pre-filled a code that has no row.
                int d = database.delete(DBTable.ANSWER_RECORD_DB_TABLE.value(), "AnswerCode=?",
                        new String[]{overLimitCode});
                LevelLogger.info("删除" + d + "条");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null && !c.isClosed()) c.close();
            DbManager.getInstance().closeDatabase();
        }
    }
    /**
     * Replaces the AnswerInfo column of the answer-record rows whose AnswerCode matches, using the
     * same ANSWER_RECORD_DB_TABLE as updateErrorCountsLogged.
     */
    public void setAnswerInfo(String answerCode, String answerInfo) {
        SQLiteDatabase database = null;
        try {
            database = DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("AnswerInfo", answerInfo);
            // No value check is made, so whatever is passed in, null included, is what the update
            // writes; an unknown code changes zero rows silently.
            database.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), values, "AnswerCode=?", new String[]{answerCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
}
