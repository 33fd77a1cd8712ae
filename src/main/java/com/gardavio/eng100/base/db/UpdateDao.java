/*
 * Writes column changes to the local SQLite tables through the shared DbManager connection, and
 * each public method is a self-contained open, write and close round. Most methods build one
 * ContentValues and call SQLiteDatabase.update with a RecordCode, UCode or UserCode match. Every
 * matching row changes, and a key with no match changes nothing and inserts nothing. The two
 * answer-record methods instead read each row's ErrorCount first, then either raise it or delete
 * the row. No method returns a value, and no method opens a transaction.
 */
package com.gardavio.eng100.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.utils.StringUtils;

import java.util.List;

/**
 * Row-level updates for the local SQLite tables. Every method pairs DbManager openDatabase with
 * closeDatabase in a finally block. Exceptions are printed and swallowed, so callers cannot tell
 * whether a write happened or how many rows it changed.
 */
public class UpdateDao {

    private final Context context;
    /**
     * Singleton from DBHelper.getInstance; the methods below reach the database through DbManager
     * rather than reading this field directly.
     */
    private final DBHelper dbHelper;

    public UpdateDao(Context context) {
        this.context = context;
        // The helper is registered with DbManager here, before any method below calls
        // DbManager.getInstance().
        dbHelper = DBHelper.getInstance(context);
        DbManager.initialize(dbHelper);
    }

    /**
     * Replaces Json on the QUESTION_RECORD rows whose RecordCode matches and stamps Date with
     * StringUtils.getCurrentTime() in the same update, so Date changes together with every Json
     * write made here.
     */
    public void updateSampleRecord(String RecordCode, String json) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Json", json);
            contentValues.put("Date", StringUtils.getCurrentTime());
            db.update(DBTable.QUESTION_RECORD.value(), contentValues, "RecordCode=?", new String[]{RecordCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Sets IsSync on the QUESTION_RECORD rows matching RecordCode, accepting only the exact
     * strings "0" and "1".
     */
    public void updateIsSyncRecord(String RecordCode, String IsSync) {
        try {
            // Rejects null, empty and anything else, such as "2" or " 1" with a leading space. The
            // exception is thrown inside the try, so it is only printed, and the update below
            // never runs.
            if (TextUtils.isEmpty(IsSync) || (!TextUtils.isEmpty(IsSync) && (!IsSync.equals("1") && !IsSync.equals("0")))) {
                throw new IllegalArgumentException("IsSync不规则，必须等于0或者1！");
            }
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("IsSync", IsSync);
            db.update(DBTable.QUESTION_RECORD.value(), contentValues, "RecordCode=?", new String[]{RecordCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Marks every QUESTION_RECORD row of user uCode as synced ("1") in one statement, where
     * updateIsSyncRecord targets a single RecordCode.
     */
    public void updateAllIsSyncRecord(String uCode) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("IsSync", "1");
            db.update(DBTable.QUESTION_RECORD.value(), contentValues, "UCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * The STUDENT setters from here to updatePassWord each write one column of the rows whose
     * UserCode equals uCode. They store the argument unchanged, and a null argument is put as
     * null, so the column becomes NULL.
     */
    public void updateRealName(String uCode, String realName) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("RealName", realName);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Gender is stored as whatever string the caller passes; no mapping or check is done here.
     */
    public void updateGender(String uCode, String gender) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Gender", gender);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Birthday is written as the given string, so its format is set by the caller, not by this
     * method.
     */
    public void updateBirthday(String uCode, String birthday) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Birthday", birthday);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes ClassCode only; ClassStr is a separate column set by updateClassStr.
     */
    public void updateClassCode(String uCode, String classCode) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("ClassCode", classCode);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes the same RealName column of the same table as updateRealName, so the two calls have
     * the same effect.
     */
    public void updateUserName(String uCode, String realName) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("RealName", realName);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * HeadPic receives the string as given, with no check of its content.
     */
    public void updateHeadPic(String uCode, String headPic) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("HeadPic", headPic);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * SchoolName is replaced on every STUDENT row matching uCode.
     */
    public void updateSchoolName(String uCode, String schoolName) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("SchoolName", schoolName);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Grade is written as text, whatever form the caller uses.
     */
    public void updateGrade(String uCode, String grade) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Grade", grade);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * ClassStr is written independently of ClassCode; updating one leaves the other as it was.
     */
    public void updateClassStr(String uCode, String classStr) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("ClassStr", classStr);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Stores the password argument unchanged in the PassWord column of the matching STUDENT rows.
     */
    public void updatePassWord(String uCode, String password) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("PassWord", password);
            db.update(DBTable.STUDENT.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes to WORD_USER rather than STUDENT and converts the boolean to the text "1" for true or
     * "0" for false.
     */
    public void updateIsPayWord(String uCode, boolean isPayWord) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("IsPayWord", isPayWord ? "1" : "0");
            db.update(DBTable.WORD_USER.value(), contentValues, "UserCode=?", new String[]{uCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Applies one round of answer results to ANSWER_RECORD_TABLE: codes in errorList have
     * ErrorCount raised by one, and codes in successList have their rows deleted. A code already
     * at ErrorCount 2 or more is appended to successList instead, so the caller's list is modified
     * and must support add. Writes already made are kept if an exception stops the method part
     * way.
     */
    public void updateAnswerRecord(List<String> successList, List<String> errorList) {
        Cursor answerRecordCursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Trace: ErrorCount 0 becomes 1, 1 becomes 2, and a row found at 2 is appended to
            // successList and then deleted by the second loop.
            for (String answerCode : errorList) {
                answerRecordCursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(), new String[]{"ErrorCount"}, "AnswerCode=?", new String[]{answerCode}, null, null, null);
                if (answerRecordCursor != null) {
                    // No row for this code: the cursor is closed and the code skipped, so codes
                    // absent from the table are neither inserted nor deleted.
                    if (!answerRecordCursor.moveToFirst()) {
                        answerRecordCursor.close();
                        continue;
                    }
                    // The count is read before the close below; closing inside the loop keeps at
                    // most one cursor open at a time across many codes.
                    int errorCount = answerRecordCursor.getInt(0);
                    if (!answerRecordCursor.isClosed()) {
                        answerRecordCursor.close();
                    }
                    // At 2 or more the row counts as finished and is routed to deletion rather
                    // than incremented further.
                    if (errorCount >= 2) {
                        successList.add(answerCode);
                        continue;
                    }
                    errorCount = errorCount + 1;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ErrorCount", errorCount);
                    db.update(DBTable.ANSWER_RECORD_TABLE.value(), contentValues, "AnswerCode=?", new String[]{answerCode});
                }
            }

            // Runs after the error pass so it also deletes the codes appended there; a code with
            // no row deletes nothing.
            for (String answerCode : successList) {
                db.delete(DBTable.ANSWER_RECORD_TABLE.value(), "AnswerCode=?", new String[]{answerCode});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // answerRecordCursor holds only the latest cursor; this closes it when an exception,
            // for example from getInt, left it open before the in-loop close.
            if (answerRecordCursor != null && !answerRecordCursor.isClosed()) {
                answerRecordCursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Same increment-or-delete logic as updateAnswerRecord, but against ANSWER_RECORD_DB_TABLE.
     * Each method touches only its own table, so a code is updated only in the table whose method
     * is called.
     */
    public void updateDBAnswerRecord(List<String> successList, List<String> errorList) {
        Cursor answerRecordCursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            for (String answerCode : errorList) {
                // Only the ErrorCount column is fetched, and only the first row is read if
                // AnswerCode matches several.
                answerRecordCursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"ErrorCount"}, "AnswerCode=?", new String[]{answerCode}, null, null, null);
                if (answerRecordCursor != null) {
                    if (!answerRecordCursor.moveToFirst()) {
                        answerRecordCursor.close();
                        continue;
                    }
                    int errorCount = answerRecordCursor.getInt(0);
                    if (!answerRecordCursor.isClosed()) {
                        answerRecordCursor.close();
                    }
                    // The same threshold as updateAnswerRecord: a count already at 2 sends the
                    // code to deletion.
                    if (errorCount >= 2) {
                        successList.add(answerCode);
                        continue;
                    }
                    errorCount = errorCount + 1;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ErrorCount", errorCount);
                    db.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), contentValues, "AnswerCode=?", new String[]{answerCode});
                }
            }

            // Deletes both the codes passed in and those appended by the loop above.
            for (String answerCode : successList) {
                db.delete(DBTable.ANSWER_RECORD_DB_TABLE.value(), "AnswerCode=?", new String[]{answerCode});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the last cursor only if an exception left it open; the normal path closed it
            // inside the loop.
            if (answerRecordCursor != null && !answerRecordCursor.isClosed()) {
                answerRecordCursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }
}
