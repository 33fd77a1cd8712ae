/*
 * Saves user profiles, login events, sample-question content and answer records into local SQLite
 * tables. The constructor hands the EngDbHelper singleton to DbManager, and every method then
 * borrows the database from DbManager.getInstance() and returns it through closeDatabase in a
 * finally block, so each borrow is given back even when a step throws. Most methods follow one
 * upsert flow: look up a row by a key, build a ContentValues row, then update the matching rows or
 * insert a new one. Exceptions are caught and printed, never rethrown, so callers get no signal
 * that a save failed.
 */
package com.gardavio.eng100.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户、登录、样题及答题记录的数据库操作类
 */

public class StudyRecordDao {
    private final Context context;
    private final EngDbHelper dbHelper;

    /**
     * Fetches the EngDbHelper singleton and passes it to DbManager.initialize, which has to happen
     * before any save method runs, since each of them reaches the database only through
     * DbManager.getInstance().
     */
    public StudyRecordDao(Context context) {
        this.context = context;
        dbHelper = EngDbHelper.getInstance(context);
        DbManager.initialize(dbHelper);
    }

    /**
     * 保存学生用户信息
     *
     * @param userInfo
     */
    public void saveStudent(UserInfo userInfo) {
        Cursor cursor = null;
        try {
            // The database is opened inside the try, so the finally below always pairs this open
            // with a closeDatabase call, on success and on failure alike.
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            boolean hasExist = false;
            // Counts rows that already carry this UserCode, and the count picks update or insert.
            // Android rejects a null bind argument, so a null UserCode throws here, the catch
            // swallows it, and nothing is written.
            cursor = db.rawQuery("select count(*) from " + DBTable.STUDENT +
                    " where UserCode=?", new String[]{userInfo.getUserCode()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        hasExist = true;
                    }
                } else {
                    // A cursor with no first row is treated as an existing user, so the update
                    // path runs. COUNT(*) without GROUP BY returns exactly one row, so in normal
                    // use the count branch above decides.
                    hasExist = true;
                }
            }

            // Every profile column is filled from userInfo, so an update overwrites all stored
            // fields, and a null getter value is stored as SQL NULL.
            ContentValues values = new ContentValues();
            values.put("UserCode", userInfo.getUserCode());
            values.put("Mobile", userInfo.getMobile());
            values.put("PassWord", userInfo.getPassWord());
            values.put("RealName", userInfo.getRealName());
            values.put("Gender", userInfo.getGender());
            values.put("Birthday", userInfo.getBirthday());
            values.put("IsTeacher", userInfo.getIsTeacher());
            values.put("ClassStr", userInfo.getClassStr());
            values.put("ClassCode", userInfo.getClassCode());
            values.put("DesCode", userInfo.getDesCode());
            values.put("SchoolCode", userInfo.getSchoolCode());
            values.put("Status", userInfo.getStatus());
            values.put("ThirdType", userInfo.getThirdType());
            values.put("OpenCode", userInfo.getOpenCode());
            // LastLoginTime is stamped from the clock rather than taken from the bean, so every
            // save refreshes it.
            values.put("LastLoginTime", TextFormatUtils.currentDateTime());
            values.put("Scredits", userInfo.getScredits());
            values.put("Amount", userInfo.getAmount());
            values.put("IDCard", userInfo.getIDCard());
            values.put("HeadPic", userInfo.getHeadPic());
            values.put("SchoolName", userInfo.getSchoolName());
            values.put("Grade", userInfo.getGrade());
            values.put("UserType", userInfo.getUserType());
            values.put("Team", userInfo.getTeam());
            values.put("DeviceCode", userInfo.getDeviceCode());
            values.put("IsLock", userInfo.getIsLock());
            values.put("LockReason", userInfo.getLockReason());
            values.put("RegTime", userInfo.getRegTime());

            // The update is keyed on UserCode alone and rewrites any row that carries it with the
            // same values.
            if (hasExist) {
                db.update(DBTable.STUDENT.value(), values, "UserCode=?", new String[]{userInfo.getUserCode()});
            } else {
                db.insert(DBTable.STUDENT.value(), null, values);
            }
        } catch (Exception e) {
            // Failures are only printed, and the method returns normally either way.
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database is handed back, so it is released on every
            // path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存使用单词拼拼的用户信息
     *
     * @param userInfo
     */
    public void saveWordUser(UserInfo userInfo) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            boolean hasExist = false;
            // Runs the same existence check as saveStudent, but against the word-user table, which
            // holds its own copy of the profile.
            cursor = db.rawQuery("select count(*) from " + DBTable.WORD_USER +
                    " where UserCode=?", new String[]{userInfo.getUserCode()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        hasExist = true;
                    }
                } else {
                    // As in saveStudent, a cursor with no first row routes to update rather than
                    // insert.
                    hasExist = true;
                }
            }

            ContentValues values = new ContentValues();
            values.put("UserCode", userInfo.getUserCode());
            values.put("Mobile", userInfo.getMobile());
            values.put("PassWord", userInfo.getPassWord());
            values.put("RealName", userInfo.getRealName());
            values.put("Gender", userInfo.getGender());
            values.put("Birthday", userInfo.getBirthday());
            values.put("IsTeacher", userInfo.getIsTeacher());
            values.put("ClassStr", userInfo.getClassStr());
            values.put("ClassCode", userInfo.getClassCode());
            values.put("DesCode", userInfo.getDesCode());
            values.put("SchoolCode", userInfo.getSchoolCode());
            values.put("Status", userInfo.getStatus());
            values.put("ThirdType", userInfo.getThirdType());
            values.put("OpenCode", userInfo.getOpenCode());
            values.put("LastLoginTime", TextFormatUtils.currentDateTime());
            values.put("Scredits", userInfo.getScredits());
            values.put("Amount", userInfo.getAmount());
            values.put("IDCard", userInfo.getIDCard());
            values.put("HeadPic", userInfo.getHeadPic());
            values.put("SchoolName", userInfo.getSchoolName());
            values.put("Grade", userInfo.getGrade());
            values.put("UserType", userInfo.getUserType());
            values.put("Team", userInfo.getTeam());
            values.put("DeviceCode", userInfo.getDeviceCode());
            values.put("IsLock", userInfo.getIsLock());
            values.put("LockReason", userInfo.getLockReason());
            values.put("RegTime", userInfo.getRegTime());
            // TextUtils.isEmpty is true for both null and "", so either one is stored as "0". For
            // example, a bean value of "" is saved as "0", while "1" is saved unchanged.
            values.put("IsPayWord", TextUtils.isEmpty(userInfo.getIsPayWord()) ? "0" : userInfo.getIsPayWord());

            if (hasExist) {
                // Only rows with this UserCode in the word-user table are rewritten, and the
                // student table is not touched.
                db.update(DBTable.WORD_USER.value(), values, "UserCode=?", new String[]{userInfo.getUserCode()});
            } else {
                db.insert(DBTable.WORD_USER.value(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Returns the database to DbManager after the cursor is closed, whether or not the
            // save succeeded.
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存登录记录
     *
     * @param userInfo
     */
    public void saveLoginRecord(UserInfo userInfo) {
        try {
            // Appends a row on every call with no existence check, so repeated logins of one user
            // build up a history of rows instead of updating one.
            ContentValues values = new ContentValues();
            values.put("UserCode", userInfo.getUserCode());
            values.put("IsTeacher", userInfo.getIsTeacher());
            values.put("ThirdType", userInfo.getThirdType());
            values.put("OpenCode", userInfo.getOpenCode());
            // The login time comes from the clock, not from the bean.
            values.put("LastLoginTime", TextFormatUtils.currentDateTime());
            values.put("RegTime", userInfo.getRegTime());

            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            db.insert(DBTable.LOGIN.value(), null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Hands the database back whether or not the insert succeeded.
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存样题的习题内容
     *
     * @param qCode
     * @param uCode        用户ID
     * @param bookCode
     * @param questionData 习题内容
     */
    public void saveSampleQuestion(String qCode, String uCode, String bookCode, String questionData) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            boolean hasExist = false;
            // Sample rows are keyed by question, book and user together, so the same QCode under a
            // different book or user gets its own row.
            cursor = db.rawQuery("select count(*) from " + DBTable.SAMPLE +
                    " where QCode=? and BookCode=? and UCode=?", new String[]{qCode, bookCode, uCode});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        hasExist = true;
                    }
                } else {
                    hasExist = true;
                }
            }

            // Only these five columns are written, so an update leaves the audio, title and Json
            // columns that the other sample methods set untouched.
            ContentValues values = new ContentValues();
            values.put("QCode", qCode);
            values.put("UCode", uCode);
            values.put("BookCode", bookCode);
            values.put("QuestionData", questionData);
            // Date is refreshed on every save, so it reflects the latest write to the row.
            values.put("Date", TextFormatUtils.currentDateTime());

            if (hasExist) {
                // The update uses the same three-part key as the lookup, so it only touches the
                // row for this book.
                db.update(DBTable.SAMPLE.value(), values, "QCode=? and BookCode=? and UCode=?", new String[]{qCode, bookCode, uCode});
            } else {
                db.insert(DBTable.SAMPLE.value(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存样题的习题内容与音频数据
     *
     * @param qCode
     * @param uCode        用户ID
     * @param bookType
     * @param bookCode
     * @param titleText    未使用
     * @param questionData 习题内容
     * @param audioData    音频数据
     */
    public void saveSampleAudio(String qCode, String uCode, String bookType, String bookCode,
                                String titleText, String questionData, String audioData) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            boolean hasExist = false;
            // Unlike saveSampleQuestion, this lookup ignores BookCode: a row for this question and
            // user is reused whatever book it was saved under, and the update writes the new
            // BookCode into it.
            cursor = db.rawQuery("select count(*) from " + DBTable.SAMPLE +
                    " where QCode=? and UCode=?", new String[]{qCode, uCode});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        hasExist = true;
                    }
                } else {
                    hasExist = true;
                }
            }

            // Adds BookType and AudioData to the sample columns, while the title columns and Json
            // keep their stored values on update.
            ContentValues values = new ContentValues();
            values.put("QCode", qCode);
            values.put("UCode", uCode);
            values.put("BookCode", bookCode);
            values.put("BookType", bookType);
            values.put("QuestionData", questionData);
            values.put("AudioData", audioData);
            values.put("Date", TextFormatUtils.currentDateTime());

            if (hasExist) {
                // The update matches on QCode and UCode, so every row for that pair is rewritten,
                // including rows saveSampleQuestion created under other books.
                db.update(DBTable.SAMPLE.value(), values, "QCode=? and UCode=?", new String[]{qCode, uCode});
            } else {
                db.insert(DBTable.SAMPLE.value(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存样题的标题、音频及 Json 数据
     *
     * @param qCode
     * @param titleAudio
     * @param titleText  同时作为 QTitle 保存
     * @param uCode      用户ID
     * @param bookType
     * @param bookCode
     * @param bookTitle
     * @param json
     */
    public void saveSampleTitle(String qCode, String titleAudio, String titleText, String uCode,
                                String bookType, String bookCode, String bookTitle, String json) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            boolean hasExist = false;
            // Keyed on QCode and UCode like saveSampleAudio, so title data merges into the same
            // row that the audio was stored in.
            cursor = db.rawQuery("select count(*) from " + DBTable.SAMPLE +
                    " where QCode=? and UCode=?", new String[]{qCode, uCode});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        hasExist = true;
                    }
                } else {
                    hasExist = true;
                }
            }

            // Writes book metadata, the title fields and Json. QuestionData and AudioData are not
            // in this set, so an update keeps what the other two sample methods stored.
            ContentValues values = new ContentValues();
            values.put("QCode", qCode);
            values.put("UCode", uCode);
            values.put("BookCode", bookCode);
            values.put("BookTitle", bookTitle);
            values.put("BookType", bookType);
            values.put("TitleAudio", titleAudio);
            values.put("TitleText", titleText);
            values.put("QTitle", titleText);
            values.put("Json", json);
            values.put("Date", TextFormatUtils.currentDateTime());

            if (hasExist) {
                // Rewrites every row for this question and user, in the same way as
                // saveSampleAudio.
                db.update(DBTable.SAMPLE.value(), values, "QCode=? and UCode=?", new String[]{qCode, uCode});
            } else {
                db.insert(DBTable.SAMPLE.value(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存做题记录
     *
     * @param recordCode 记录ID
     * @param uCode      用户ID
     * @param qCode      试题ID
     * @param rightP     正确率
     * @param questionTitle
     * @param json
     */
    @Deprecated
    public void saveQuestionRecord(String recordCode, String uCode, String qCode, String questionTitle,
                                   String qTitle, String bookCode, String bookTitle, String bookType,
                                   String answerType,
                                   String rightP, String json) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            boolean hasExist = false;
            // Existence is probed by selecting RecordCode itself, and moveToFirst succeeds only
            // when a row with this code exists, so a missing row leads to an insert.
            cursor = db.query(DBTable.QUESTION_RECORD.value(),
                    new String[]{"RecordCode"}, "RecordCode=?", new String[]{recordCode}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    hasExist = true;
                }
            }

            ContentValues values = new ContentValues();
            values.put("RecordCode", recordCode);
            values.put("UCode", uCode);
            values.put("QCode", qCode);
            values.put("QTitle", qTitle);
            values.put("BookCode", bookCode);
            values.put("BookTitle", bookTitle);
            values.put("BookType", bookType);
            values.put("AnswerType", answerType);
            // TitleAudio receives questionTitle, while TitleText repeats qTitle, the same value
            // written to QTitle.
            values.put("TitleAudio", questionTitle);
            values.put("TitleText", qTitle);
            values.put("RightP", rightP);
            values.put("Json", json);
            // IsSync is reset to 0 on every save, so an updated record is flagged as unsynced
            // again even if it was synced before.
            values.put("IsSync", 0);
            values.put("Date", TextFormatUtils.currentDateTime());

            if (hasExist) {
                // The update is keyed on RecordCode, the same key the lookup used.
                db.update(DBTable.QUESTION_RECORD.value(), values, "RecordCode=?", new String[]{recordCode});
            } else {
                db.insert(DBTable.QUESTION_RECORD.value(), null, values);
            }
        } catch (Exception e) {
            // The failure is printed and swallowed, and the caller sees a normal return.
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存答题记录
     *
     * @param record
     */
    @Deprecated
    public void saveAnswerRecord(AnswerRecord2 record) {
        String answerCode = record.getAnswerCode();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(), new String[]{"AnswerCode"}, "AnswerCode=?",
                    new String[]{answerCode}, null, null, null);
            // Existence is decided by getCount rather than moveToFirst. Either way, one row with
            // this AnswerCode is enough to take the update path.
            boolean hasExists = cursor != null && cursor.getCount() > 0;

            String workID = record.getWorkId();
            // A null or empty work ID is stored as "0", so every record without a work shares that
            // single WorkID value.
            if (TextUtils.isEmpty(workID)) {
                workID = "0";
            }

            ContentValues values = new ContentValues();
            values.put("AnswerCode", answerCode);
            values.put("UCode", record.getUCode());
            values.put("QCode", record.getQCode());
            values.put("BookCode", record.getBookCode());
            values.put("BookType", record.getBookType());
            values.put("QuestionCode", record.getQuestionCode());
            values.put("AnswerType", record.getAnswerType());
            values.put("AnswerInfo", record.getAnswerInfo());
            values.put("AnswerDate", record.getAnswerDate());
            values.put("RightAnswer", record.getRightAnswer());
            values.put("UserAnswer", record.getUserAnswer());
            values.put("ErrorList", record.getErrorList());
            values.put("Mark", record.getMark());
            values.put("RightRate", record.getRightRate());
            values.put("Star", record.getStar());
            values.put("Type", record.getType());
            values.put("WorkID", workID);
            values.put("Json", record.getJson());
            // IsSync is stored as the string "0" on each save, so a re-saved answer is marked
            // unsynced again.
            values.put("IsSync", "0");
            values.put("Date", DateTimeHelper.currentDateTime());

            if (hasExists) {
                // The update is keyed on AnswerCode alone, matching the lookup.
                db.update(DBTable.ANSWER_RECORD_TABLE.value(), values, "AnswerCode=?", new String[]{answerCode});
            } else {
                // insert returns the new row ID, or -1 when the insert fails, and that number is
                // what the log line reports.
                long effectedLines = db.insert(DBTable.ANSWER_RECORD_TABLE.value(), null, values);
                LevelLogger.info("插入成功：" + effectedLines + "条数据。");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存答题记录
     * @param answerRecord
     */
    public synchronized void saveAnswerRecordDb(AnswerRecord2 answerRecord) {
        // synchronized locks this DAO instance, so two threads saving through the same instance
        // cannot both miss the row and insert twice. Calls made through separate instances are not
        // serialized by this lock.
        String ucode = answerRecord.getUCode();
        String qCode = answerRecord.getQCode();
        String version = answerRecord.getVersion();
        String answerType = answerRecord.getAnswerType();
        String workId = answerRecord.getWorkId();
        // A null or empty work ID becomes "" for the lookup, because Android rejects null bind
        // arguments.
        if (TextUtils.isEmpty(workId)) {
            workId = "";
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // A record is identified by user, question, answer type, work and version together,
            // and AnswerCode is not part of the key. For example, saving U1, Q7, type 2, work ""
            // and version 1 twice updates one row, replacing its AnswerCode. ucode, qCode,
            // answerType and version must be non-null, or the bind throws and the save is dropped
            // silently.
            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"AnswerCode"},
                    "UCode=? and QCode=? and AnswerType=? and WorkID=? and Version=?",
                    new String[]{ucode, qCode, answerType, workId, version},
                    null, null, null);
            // moveToFirst is true as soon as one row matches all five key values.
            boolean hasExists = cursor != null && cursor.moveToFirst();

            // All answer columns are rewritten on update, and several of them reuse bean fields
            // for other meanings, as noted beside them.
            ContentValues values = new ContentValues();
            values.put("AnswerCode", answerRecord.getAnswerCode());
            values.put("UCode", answerRecord.getUCode());
            values.put("QCode", answerRecord.getQCode());
            values.put("QTitle", answerRecord.getRemark());   /* 作为答案的备注的保存 */
            values.put("BookCode", answerRecord.getBookCode());
            values.put("BookType", answerRecord.getBookType());
            values.put("AnswerType", answerRecord.getAnswerType());
            values.put("AnswerInfo", answerRecord.getAnswerInfo());
            values.put("AnswerData", answerRecord.getAnswerData());
            values.put("AnswerDate", answerRecord.getAnswerDate());
            values.put("RightAnswer", answerRecord.getRightAnswer());
            values.put("UserAnswer", answerRecord.getUserAnswer());
            values.put("Version", answerRecord.getVersion());
            values.put("ErrorList", answerRecord.getErrorList());   /* 出错的小题号 */
            values.put("ErrorCount", answerRecord.getErrorCount());
            values.put("Mark", answerRecord.getMark());
            values.put("RightRate", answerRecord.getRightRate());
            values.put("Star", answerRecord.getStar());
            values.put("WorkID", answerRecord.getWorkId());
            // WorkType is filled from the record's answer source.
            values.put("WorkType", answerRecord.getAnswerSource());
            values.put("Progress", answerRecord.getSeq());   /* 作为进度的保存 */
            values.put("TopicCount", answerRecord.getQuestionIndex());   /* 存放做到小题号 */
            values.put("FinishTopicCount", answerRecord.getScoreValue());   /* 一般存放做对题数 */
            values.put("Date", DateTimeHelper.currentDateTime());

            if (hasExists) {
                // The update uses the same five-part key as the lookup, so every row matching it
                // is rewritten. update returns the number of affected rows, which is what gets
                // logged.
                long effectLines = db.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), values, "UCode=? and QCode=? and AnswerType=? and WorkID=? and Version=?",
                        new String[]{ucode, qCode, answerType, workId, version});
                LevelLogger.info("更新答题记录成功：" + effectLines + "条数据。");
            } else {
                // insert returns the new row ID, or -1 on failure, rather than a row count.
                long effectedLines = db.insert(DBTable.ANSWER_RECORD_DB_TABLE.value(), null, values);
                LevelLogger.info("插入答题记录成功：" + effectedLines + "条数据。");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 保存答题记录，相对增加了其它过滤字段
     * @param answerRecord
     */
    public synchronized void saveAnswerRecordWithFilter(AnswerRecord2 answerRecord) {
        // Runs the same upsert as saveAnswerRecordDb, but the key is built only from the fields
        // that are set, and four extra columns are stored and matched.
        String ucode = answerRecord.getUCode();
        String qCode = answerRecord.getQCode();
        String bookId = answerRecord.getBookId();
        String answerType = answerRecord.getAnswerType();
        String unitId = answerRecord.getUnitId();
        String level = answerRecord.getBookName();  /* 等级 */
        String questionType = answerRecord.getBookGrade();  /* 题目类型 */
        String workId = answerRecord.getWorkId();
        String bookCode = answerRecord.getBookCode();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();

            // Clauses are appended in a fixed order, and each one after UCode carries a leading "
            // and ". args grows in step with them, so the n-th placeholder always lines up with
            // the n-th argument.
            StringBuilder selection = new StringBuilder();
            List<String> args = new ArrayList<>();
            // UCode is the only clause without the " and " prefix. When it is empty, the next
            // clause starts with " and ", which the replaceFirst below removes.
            if (!TextUtils.isEmpty(ucode)) {
                selection.append("UCode=?");
                args.add(ucode);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                selection.append(" and BookCode=?");
                args.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                selection.append(" and QCode=?");
                args.add("" + qCode);
            }
            if (!TextUtils.isEmpty(answerType)) {
                selection.append(" and AnswerType=?");
                args.add(answerType);
            }
            // The question type filter reads getBookGrade, which is also what the QuestionType
            // column is written from below.
            if (!TextUtils.isEmpty(questionType)) {
                selection.append(" and QuestionType=?");
                args.add("" + questionType);
            }
            if (!TextUtils.isEmpty(workId)) {
                selection.append(" and WorkID=?");
                args.add("" + workId);
            }
            // PartID, SpecialID and Level are matched on getBookId, getUnitId and getBookName, the
            // same getters used to write those columns, so a saved row matches the same filter on
            // the next call.
            if (!TextUtils.isEmpty(bookId)) {
                selection.append(" and PartID=?");
                args.add(bookId);
            }
            if (!TextUtils.isEmpty(unitId)) {
                selection.append(" and SpecialID=?");
                args.add(unitId);
            }
            if (!TextUtils.isEmpty(level)) {
                selection.append(" and Level=?");
                args.add(level);
            }
            String[] selectionArgs = new String[args.size()];
            args.toArray(selectionArgs);
            // Strips a leading " and " left over when UCode is empty. For example, an empty UCode
            // with BookCode "B1" and QCode "Q3" gives " and BookCode=? and QCode=?", which becomes
            // "BookCode=? and QCode=?" with args ["B1", "Q3"].
            String where = selection.toString().replaceFirst("^ and ", "");

            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"AnswerCode"},
                    where, selectionArgs, null, null, null);
            // Any row matching all the supplied filters counts as existing. Unset fields do not
            // narrow the match, so fewer filters match more broadly.
            boolean hasExists = cursor != null && cursor.moveToFirst();

            ContentValues values = new ContentValues();
            values.put("AnswerCode", answerRecord.getAnswerCode());
            values.put("UCode", answerRecord.getUCode());
            values.put("QCode", answerRecord.getQCode());
            values.put("QTitle", answerRecord.getRemark());   /* 作为答案的备注的保存 */
            values.put("BookCode", answerRecord.getBookCode());
            values.put("BookType", answerRecord.getBookType());
            values.put("AnswerType", answerRecord.getAnswerType());
            values.put("AnswerInfo", answerRecord.getAnswerInfo());
            values.put("AnswerData", answerRecord.getAnswerData());
            values.put("AnswerDate", answerRecord.getAnswerDate());
            values.put("RightAnswer", answerRecord.getRightAnswer());
            values.put("UserAnswer", answerRecord.getUserAnswer());
            values.put("Version", answerRecord.getVersion());
            values.put("ErrorList", answerRecord.getErrorList());   /* 出错的小题号 */
            values.put("ErrorCount", answerRecord.getErrorCount());
            values.put("Mark", answerRecord.getMark());
            values.put("RightRate", answerRecord.getRightRate());
            values.put("Star", answerRecord.getStar());
            values.put("WorkID", answerRecord.getWorkId());
            values.put("WorkType", answerRecord.getAnswerSource());
            values.put("Progress", answerRecord.getSeq());   /* 作为进度的保存 */
            values.put("TopicCount", answerRecord.getQuestionIndex());   /* 存放做到小题号 */
            values.put("FinishTopicCount", answerRecord.getScoreValue());   /* 一般存放做对题数 */
            values.put("Date", DateTimeHelper.currentDateTime());
            // The four extra columns are written from the same getters the filter used, which
            // keeps the stored key consistent with later lookups.
            values.put("PartID", answerRecord.getBookId());
            values.put("SpecialID", answerRecord.getUnitId());
            values.put("Level", answerRecord.getBookName());
            values.put("QuestionType", answerRecord.getBookGrade());

            if (hasExists) {
                // The update reuses the lookup's where clause and args, so it rewrites every row
                // the lookup could have found, not only the first. The affected-row count is
                // logged.
                long effectLines = db.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), values, where, selectionArgs);
                LevelLogger.info("更新答题记录成功：" + effectLines + "条数据。");
            } else {
                // insert returns the new row ID, or -1 on failure, and that value is what the log
                // reports.
                long effectedLines = db.insert(DBTable.ANSWER_RECORD_DB_TABLE.value(), null, values);
                LevelLogger.info("插入答题记录成功：" + effectedLines + "条数据。");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database goes back to DbManager after the cursor is closed, on every path.
            DbManager.getInstance().closeDatabase();
        }
    }
}
