/*
 * Deletes rows from the app's SQLite tables (login, sample and two answer-record tables) through
 * the shared DbManager. Each method opens the database from DbManager, runs one delete with a
 * where clause and bound arguments, closes it again, and returns true only when at least one row
 * was removed. The constructor passes the helper to DbManager.initialize before any method calls
 * DbManager.getInstance(). Most methods catch exceptions and report false; deleteUnsyncedAnswers,
 * deleteAnswersByKey and deleteAnswersByFilters let them reach the caller.
 */
package com.gardavio.eng100.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.utils.LevelLogger;

import java.util.ArrayList;
import java.util.List;

public class DeleteDao {

    private Context context;
    /**
     * Obtained from the helper's getInstance and used here only to initialize DbManager.
     */
    private final EngDbHelper dbHelper;

    public DeleteDao(Context context) {
        this.context = context;
        dbHelper = EngDbHelper.getInstance(context);
        DbManager.initialize(dbHelper);
    }

    /**
     * A null where clause removes every row of the login table. An empty table and a failed delete
     * both leave the count at 0, so both return false.
     */
    public boolean deleteLoginRecords() {
        boolean result = false;
        int deleted = 0;
        try {
            deleted = DbManager.getInstance().openDatabase().delete(DBTable.LOGIN.value(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so each openDatabase call is matched by a
            // closeDatabase call.
            DbManager.getInstance().closeDatabase();
        }
        if (deleted > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Clears the whole sample table, like deleteLoginRecords, and logs how many rows went.
     */
    public boolean deleteSamples() {
        boolean result = false;
        int deleted = 0;
        try {
            deleted = DbManager.getInstance().openDatabase().delete(DBTable.SAMPLE.value(), null, null);
            LevelLogger.info("删除试题数据：" + deleted + "条");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        if (deleted > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Starts as true and flips to false when nothing matched or the delete threw, because the
     * count then stays 0.
     */
    public boolean deleteAnswersByUCode(String uCode) {
        boolean result = true;
        int deleted = 0;
        try {
            deleted = DbManager.getInstance().openDatabase().delete(DBTable.ANSWER_RECORD_TABLE.value(), "UCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        if (deleted <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Only this user's rows for the given work whose IsSync is "0" are removed. There is no try
     * block, so an exception from delete reaches the caller instead of becoming false.
     */
    public boolean deleteUnsyncedAnswers(String uCode, String workId) {
        int deleted = DbManager.getInstance().openDatabase().delete(DBTable.ANSWER_RECORD_TABLE.value(), "UCode=? AND WorkID=? AND IsSync=?", new String[]{uCode, workId, "0"});
        DbManager.getInstance().closeDatabase();
        return deleted > 0;
    }

    @Deprecated
    public boolean deleteAnswersByAnswerCode(String answerCode) {
        boolean result = true;
        int deleted = 0;
        try {
            deleted = DbManager.getInstance().openDatabase().delete(DBTable.ANSWER_RECORD_TABLE.value(), "AnswerCode=?", new String[]{answerCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        if (deleted <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Removes this user's rows whose WorkID is anything but "0". For example, rows with WorkID
     * "0", "12" and "37" lose the last two and return true.
     */
    public boolean deleteAnswersOfOtherWorks(String uCode) {
        boolean result = true;
        int deleted = 0;
        try {
            deleted = DbManager.getInstance().openDatabase()
                    .delete(DBTable.ANSWER_RECORD_TABLE.value(), "UCode=? AND WorkID!=?", new String[]{uCode, "0"});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        if (deleted <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Complements deleteAnswersOfOtherWorks: that method removes rows outside WorkID "0", while
     * this one removes rows inside it, narrowed by answer type.
     */
    public boolean deleteAnswersByAnswerType(String uCode, String answerType) {
        boolean result = true;
        int deleted = 0;
        try {
            // Matches this user's rows by answer type and WorkID "0".
            deleted = DbManager.getInstance().openDatabase()
                    .delete(DBTable.ANSWER_RECORD_TABLE.value(), "UCode=? AND AnswerType=? AND WorkID=?", new String[]{uCode, answerType, "0"});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        if (deleted <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Works on ANSWER_RECORD_DB_TABLE, not ANSWER_RECORD_TABLE, which the methods above use.
     */
    public boolean deleteAnswerDbRecords(String answerCode) {
        boolean result = true;
        int deleted = 0;
        try {
            deleted = DbManager.getInstance().openDatabase().delete(DBTable.ANSWER_RECORD_DB_TABLE.value(), "AnswerCode=?", new String[]{answerCode});
            LevelLogger.info("删除数据" + deleted + "条");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        if (deleted <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * All five columns must match, and sortTag is bound to the Version column.
     */
    public boolean deleteAnswersByKey(String uCode, String qCode, String answerType, String sortTag, String workId) {
        SQLiteDatabase database = DbManager.getInstance().openDatabase();
        // Android's SQLite binding rejects a null argument, so a null or empty workId becomes "".
        // That makes it match rows with an empty WorkID rather than dropping the condition.
        if (TextUtils.isEmpty(workId)) {
            workId = "";
        }
        StringBuilder whereClause = new StringBuilder()
                .append("UCode=?")
                .append(" AND QCode=?")
                .append(" AND AnswerType=?")
                .append(" AND Version=?")
                .append(" AND WorkID=?");
        String[] args = {uCode, qCode, answerType, sortTag, workId};
        int deleted = database.delete(DBTable.ANSWER_RECORD_DB_TABLE.value(), whereClause.toString(), args);
        LevelLogger.info("答题记录删除" + deleted + "条");
        DbManager.getInstance().closeDatabase();
        return deleted > 0;
    }

    /**
     * Only non-empty filters enter the where clause, so every filter left out widens the match.
     */
    public boolean deleteAnswersByFilters(String uCode, String bookCode, String qCode, String partId,
                                          String specialId, String level, String questionType, String answerType, String workId) {
        SQLiteDatabase database = DbManager.getInstance().openDatabase();
        // Turning null into "" lets the isEmpty checks below treat null and empty the same: no
        // filter.
        if (TextUtils.isEmpty(workId)) {
            workId = "";
        }
        if (TextUtils.isEmpty(specialId)) {
            specialId = "";
        }
        if (TextUtils.isEmpty(qCode)) {
            qCode = "";
        }
        if (TextUtils.isEmpty(level)) {
            level = "";
        }
        if (TextUtils.isEmpty(questionType)) {
            questionType = "";
        }
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        // uCode alone has no " and" prefix. For example, with uCode empty, bookCode "B1" and
        // answerType "2", the clause becomes " and BookCode=? and AnswerType=?" with args
        // ["B1","2"].
        if (!TextUtils.isEmpty(uCode)) {
            whereClause.append("UCode=?");
            whereArgs.add(uCode);
        }
        if (!TextUtils.isEmpty(bookCode)) {
            whereClause.append(" and BookCode=?");
            whereArgs.add(bookCode);
        }
        if (!TextUtils.isEmpty(qCode)) {
            whereClause.append(" and QCode=?");
            whereArgs.add(qCode);
        }
        if (!TextUtils.isEmpty(partId)) {
            whereClause.append(" and PartID=?");
            whereArgs.add(partId);
        }
        if (!TextUtils.isEmpty(specialId)) {
            whereClause.append(" and SpecialID=?");
            whereArgs.add(specialId);
        }
        if (!TextUtils.isEmpty(answerType)) {
            whereClause.append(" and AnswerType=?");
            whereArgs.add(answerType);
        }
        if (!TextUtils.isEmpty(level)) {
            whereClause.append(" and Level=?");
            whereArgs.add(level);
        }
        if (!TextUtils.isEmpty(questionType)) {
            whereClause.append(" and QuestionType=?");
            whereArgs.add(questionType);
        }
        if (!TextUtils.isEmpty(workId)) {
            whereClause.append(" and WorkID=?");
            whereArgs.add("" + workId);
        }
        // The arguments keep the order in which their placeholders were appended, which positional
        // binding needs.
        String[] args = new String[whereArgs.size()];
        whereArgs.toArray(args);
        int delete;
        try {
            // The regex strips a leading " and " when uCode was empty. If every filter is empty,
            // the clause is empty, SQLiteDatabase.delete adds no WHERE, and every row of the table
            // goes.
            delete = database.delete(DBTable.ANSWER_RECORD_DB_TABLE.value(), whereClause.toString().replaceFirst("^ and ", ""), args);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        LevelLogger.info("答题记录删除" + delete + "条");
        return delete > 0;
    }
}
