/*
 * Writes user accounts, login entries, in-progress question state and answer records into local
 * SQLite tables through the shared DbManager. Most methods follow one pattern. They open the
 * database and count or query the rows that match a key. They then fill a ContentValues with every
 * column and update the matching rows if one exists, or insert a new row if not. Finally they
 * close the cursor and the database. The constructor must run first because it registers the
 * DBHelper with DbManager, and the write methods catch and print every exception, so callers get
 * no result or error back from them.
 */
package com.gardavio.eng100.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.bean.AnswerRecord;
import com.gardavio.eng100.base.utils.DateUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.StringUtils;

public class InsertDao {
    /**
     * Singleton helper handed to DbManager in the constructor; the methods below reach the
     * database through DbManager.getInstance(), not through this field.
     */
    private final DBHelper dbHelper;
    private final Context context;

    public InsertDao(Context context){
        this.context = context;
        // initializeInstance must run before any method here calls DbManager.getInstance(). Every
        // method below opens the database and closes it in its finally block, so each open is
        // paired with exactly one close.
        dbHelper = DBHelper.getInstance(context);
        DbManager.initialize(dbHelper);
    }

    /**
     * Upserts one student row keyed by UserCode, copying every UserInfo field and stamping
     * LastLoginTime with the current time instead of any value carried on the entity.
     */
    public void insertUser(UserInfo entity) {
        Cursor cursor = null;
        try {
            // Starts true, so a cursor with no first row still chooses the update path; only a
            // null cursor forces an insert.
            boolean isExit = true;
            String sql = "select count(*) from " + DBTable.STUDENT + " where UserCode=?";
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.rawQuery(sql, new String[]{entity.getUserCode()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // count(*) yields a single row, so a count of 0 gives false and an insert,
                    // while a count of 2 gives true and the update below rewrites both rows that
                    // share this UserCode.
                    isExit = cursor.getInt(0) > 0;
                }
            } else {
                isExit = false;
            }
            ContentValues values = new ContentValues();
            values.put("UserCode", entity.getUserCode());
            values.put("Mobile", entity.getMobile());
            values.put("PassWord", entity.getPassWord());
            values.put("RealName", entity.getRealName());
            values.put("Gender", entity.getGender());
            values.put("Birthday", entity.getBirthday());
            values.put("IsTeacher", entity.getIsTeacher());
            values.put("ClassStr", entity.getClassStr());
            values.put("ClassCode", entity.getClassCode());
            values.put("DesCode", entity.getDesCode());
            values.put("SchoolCode", entity.getSchoolCode());
            values.put("Status", entity.getStatus());
            values.put("ThirdType", entity.getThirdType());
            values.put("OpenCode", entity.getOpenCode());
            // Taken from the clock on each call, so saving the same entity again still moves
            // LastLoginTime forward.
            values.put("LastLoginTime", StringUtils.getCurrentTime());
            values.put("Scredits", entity.getScredits());
            values.put("Amount", entity.getAmount());
            values.put("IDCard", entity.getIDCard());
            values.put("HeadPic", entity.getHeadPic());
            values.put("SchoolName", entity.getSchoolName());
            values.put("Grade", entity.getGrade());
            values.put("UserType", entity.getUserType());
            values.put("Team", entity.getTeam());
            values.put("DeviceCode", entity.getDeviceCode());
            values.put("IsLock", entity.getIsLock());
            values.put("LockReason", entity.getLockReason());
            values.put("RegTime", entity.getRegTime());
            if (isExit) {
                // The update writes every listed column, UserCode included, on each row whose
                // UserCode matches.
                db.update(DBTable.STUDENT.value(), values, "UserCode=?",
                        new String[]{entity.getUserCode()});
            } else {
                db.insert(DBTable.STUDENT.value(), null,
                        values);
            }
        } catch (Exception e) {
            // A failure in the query or the write is only printed; the method returns normally and
            // the row may be left unwritten.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs after an exception too, so the open taken above is released; the cursor is
            // closed first because it was read from that open database.
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 记录单词本登录过的用户
     * @param entity UserInfo
     */
    public void insertWordUser(UserInfo entity){
        Cursor cursor = null;
        try {
            boolean isExit = true;
            // Same count-then-upsert as insertUser, but against the word-user table, whose rows
            // also carry IsPayWord.
            String sql = "select count(*) from " + DBTable.WORD_USER + " where UserCode=?";
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.rawQuery(sql, new String[]{entity.getUserCode()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExit = cursor.getInt(0) > 0;
                }
            } else {
                isExit = false;
            }
            ContentValues values = new ContentValues();
            values.put("UserCode", entity.getUserCode());
            values.put("Mobile", entity.getMobile());
            values.put("PassWord", entity.getPassWord());
            values.put("RealName", entity.getRealName());
            values.put("Gender", entity.getGender());
            values.put("Birthday", entity.getBirthday());
            values.put("IsTeacher", entity.getIsTeacher());
            values.put("ClassStr", entity.getClassStr());
            values.put("ClassCode", entity.getClassCode());
            values.put("DesCode", entity.getDesCode());
            values.put("SchoolCode", entity.getSchoolCode());
            values.put("Status", entity.getStatus());
            values.put("ThirdType", entity.getThirdType());
            values.put("OpenCode", entity.getOpenCode());
            values.put("LastLoginTime", StringUtils.getCurrentTime());
            values.put("Scredits", entity.getScredits());
            values.put("Amount", entity.getAmount());
            values.put("IDCard", entity.getIDCard());
            values.put("HeadPic", entity.getHeadPic());
            values.put("SchoolName", entity.getSchoolName());
            values.put("Grade", entity.getGrade());
            values.put("UserType", entity.getUserType());
            values.put("Team", entity.getTeam());
            values.put("DeviceCode", entity.getDeviceCode());
            values.put("IsLock", entity.getIsLock());
            values.put("LockReason", entity.getLockReason());
            values.put("RegTime", entity.getRegTime());
            // 单词本是否有支付密码字段
            values.put("IsPayWord", TextUtils.isEmpty(entity.getIsPayWord()) ? "0" : entity.getIsPayWord());
            // IsPayWord was defaulted just above: null or empty becomes "0", and any other value,
            // such as "1", is stored as given.
            if (isExit) {
                db.update(DBTable.WORD_USER.value(), values, "UserCode=?",
                        new String[]{entity.getUserCode()});
            } else {
                db.insert(DBTable.WORD_USER.value(), null,
                        values);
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
     * Appends a login row with no existence check, so each call adds a new row even for a UserCode
     * already present; only six identity and time columns are written.
     */
    public void insertLoginUser(UserInfo entity) {
        try {
            ContentValues values = new ContentValues();
            values.put("UserCode", entity.getUserCode());
            values.put("IsTeacher", entity.getIsTeacher());
            values.put("ThirdType", entity.getThirdType());
            values.put("OpenCode", entity.getOpenCode());
            values.put("LastLoginTime", StringUtils.getCurrentTime());
            values.put("RegTime", entity.getRegTime());
            // Opened after the values are built; the finally block closes it whether or not the
            // insert throws.
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            db.insert(DBTable.LOGIN.value(), null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 插入/更新/保存用户当前做到的题
     *
     * @param QCode      问题code
     * @param titleAudio 标题音频
     * @param titleText  标题文字
     * @param UCode      用户code
     * @param bookType   问题类型
     * @param BookCode   课本code
     * @param bookTitle  课本名称
     * @param json       记录当前状态的json数据
     */
    public void insertSample(String QCode, String titleAudio, String titleText, String UCode,
                             String bookType, String BookCode, String bookTitle, String json) {
        Cursor cursor = null;
        try {
            boolean isExit = true;
            // The key is the pair QCode and UCode, so the same question saved by two users gives
            // two separate rows.
            String sql = "select count(*) from " + DBTable.SAMPLE + " where QCode=? and UCode=?";
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.rawQuery(sql, new String[]{QCode, UCode});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExit = cursor.getInt(0) > 0;
                }
            } else {
                isExit = false;
            }
            ContentValues values = new ContentValues();
            values.put("QCode", QCode);
            values.put("UCode", UCode);
            values.put("BookCode", BookCode);
            values.put("BookTitle", bookTitle);
            values.put("BookType", bookType);
            values.put("TitleAudio", titleAudio);
            values.put("TitleText", titleText);
            // titleText is written to both TitleText and QTitle, so the two columns always hold
            // the same text after this overload runs.
            values.put("QTitle", titleText);
            values.put("Json", json);
            values.put("Date", StringUtils.getCurrentTime());
            if (isExit) {
                db.update(DBTable.SAMPLE.value(), values, "QCode=? and UCode=?",
                        new String[]{QCode, UCode});
            } else {
                db.insert(DBTable.SAMPLE.value(), null,
                        values);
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
     * 插入/更新/保存用户当前做到的题
     *
     * @param QCode        问题code
     * @param UCode        用户code
     * @param bookType     问题类型
     * @param BookCode     课本code
     * @param version      版本号
     * @param questionData 题目内容
     * @param audioData    音频内容
     */
    public void insertSample(String QCode, String UCode, String bookType, String BookCode,
                             String version, String questionData, String audioData) {
        Cursor cursor = null;
        try {
            boolean isExit = true;
            // Same QCode and UCode key as the other overload, so both overloads write to the same
            // row for a given user and question.
            String sql = "select count(*) from " + DBTable.SAMPLE + " where QCode=? and UCode=?";
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.rawQuery(sql, new String[]{QCode, UCode});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExit = cursor.getInt(0) > 0;
                }
            } else {
                isExit = false;
            }
            ContentValues values = new ContentValues();
            values.put("QCode", QCode);
            values.put("UCode", UCode);
            values.put("BookCode", BookCode);
            values.put("BookType", bookType);
            // This overload writes QuestionData and AudioData instead of the title and Json
            // columns; on update, columns it does not set keep their stored values.
            values.put("QuestionData", questionData);
            values.put("AudioData", audioData);
            values.put("Date", StringUtils.getCurrentTime());
            if (isExit) {
                db.update(DBTable.SAMPLE.value(), values, "QCode=? and UCode=?",
                        new String[]{QCode, UCode});
            } else {
                db.insert(DBTable.SAMPLE.value(), null,
                        values);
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
     * @Deprecated 已废弃
     */
    @Deprecated
    public void insertSampleRecord(String RecordCode, String UCode, String QCode, String titleAudio,
                                   String titleText, String BookCode, String BookTitle, String BookType,
                                   String answerType, String rightP, String json) {
        Cursor cursor = null;
        try {
            boolean isExit = false;
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Existence is tested by fetching the RecordCode column for a match instead of
            // counting; isExit starts false, so a null cursor or an empty result both lead to an
            // insert.
            cursor = db.query(DBTable.QUESTION_RECORD.value(), new String[]{"RecordCode"},
                    "RecordCode=?", new String[]{RecordCode}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExit = true;
                }
            }
            ContentValues values = new ContentValues();
            values.put("RecordCode", RecordCode);
            values.put("UCode", UCode);
            values.put("QCode", QCode);
            values.put("QTitle", titleText);
            values.put("BookCode", BookCode);
            values.put("BookTitle", BookTitle);
            values.put("BookType", BookType);
            values.put("AnswerType", answerType);
            values.put("TitleAudio", titleAudio);
            values.put("TitleText", titleText);
            values.put("RightP", rightP);
            values.put("Json", json);
            // IsSync is set to 0 on both the insert and the update path, so rewriting an existing
            // record resets it too.
            values.put("IsSync", 0);
            values.put("Date", StringUtils.getCurrentTime());
            if (isExit) {
                db.update(DBTable.QUESTION_RECORD.value(), values, "RecordCode=?",
                        new String[]{RecordCode});
            } else {
                db.insert(DBTable.QUESTION_RECORD.value(), null,
                        values);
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
     * @param answerRecord 答题记录
     * @Deprecated 已废弃
     */
    @Deprecated
    public void insertAnswerRecord(AnswerRecord answerRecord) {
        // Read before the try block, so a null answerRecord throws to the caller instead of being
        // caught and printed.
        String answerCode = answerRecord.getAnswerCode();
        Cursor cursor = null;
        try {
            boolean isExit = false;
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(),
                    new String[]{"AnswerCode"},
                    "AnswerCode=?", new String[]{answerCode},
                    null, null, null);
            // Any matching AnswerCode selects the update path; no match, or a null cursor, selects
            // the insert.
            if (cursor != null && cursor.getCount() > 0) {
                isExit = true;
            }
            String workID = answerRecord.getWorkID();
            // An empty or null WorkID is stored as "0"; for example null becomes "0" while "12"
            // stays "12".
            workID = TextUtils.isEmpty(workID) ? "0" : workID;
            ContentValues values = new ContentValues();
            values.put("AnswerCode", answerCode);
            values.put("UCode", answerRecord.getUCode());
            values.put("QCode", answerRecord.getQCode());
            values.put("BookCode", answerRecord.getBookCode());
            values.put("BookType", answerRecord.getBookType());
            values.put("QuestionCode", answerRecord.getQuestionCode());
            values.put("AnswerType", answerRecord.getAnswerType());
            values.put("AnswerInfo", answerRecord.getAnswerInfo());
            values.put("AnswerDate", answerRecord.getAnswerDate());
            values.put("RightAnswer", answerRecord.getRightAnswer());
            values.put("UserAnswer", answerRecord.getUserAnswer());
            values.put("ErrorList", answerRecord.getErrorList());
            values.put("Mark", answerRecord.getMark());
            values.put("RightRate", answerRecord.getRightRate());
            values.put("Star", answerRecord.getStar());
            values.put("Type", answerRecord.getType());
            values.put("WorkID", workID);
            values.put("Json", answerRecord.getJson());
            values.put("IsSync", "0");
            values.put("Date", DateUtils.getCurrentTime());
            if (isExit) {
                db.update(DBTable.ANSWER_RECORD_TABLE.value(), values, "AnswerCode=?",
                        new String[]{answerCode});
            } else {
                // insert returns the new row ID, or -1 when the insert fails, and that value is
                // what gets logged.
                long item = db.insert(DBTable.ANSWER_RECORD_TABLE.value(), null, values);
                LogUtils.i("插入成功：" + item + "条数据。");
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
     * synchronized makes the lookup and the write that follows run one call at a time per
     * InsertDao instance, so two threads sharing one instance cannot both see no row and both
     * insert; the other methods here are not synchronized.
     */
    public synchronized void insertDBAnswerRecord(AnswerRecord answerRecord){
        // Rows are matched on five columns: user, question, answer type, work ID and version;
        // AnswerCode is stored but not used for matching.
        String uCode = answerRecord.getUCode();
        String qCode = answerRecord.getQCode();
        String version = answerRecord.getVersion();
        String answerType = answerRecord.getAnswerType();
        String workID = answerRecord.getWorkID();
        // Android rejects null bind arguments, so a null WorkID becomes "" before it joins the
        // selection arguments; any other key that is null makes the query throw, and the method
        // only prints the error.
        workID = TextUtils.isEmpty(workID) ? "" : workID;
        Cursor cursor = null;
        try {
            boolean isExit = false;
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    new String[]{"AnswerCode"},
                    "UCode=? and QCode=? and AnswerType=? and WorkID=? and Version=?",
                    new String[]{uCode,qCode,answerType,workID,version}, null, null, null);
            // moveToFirst succeeds when at least one row matches all five keys, which selects the
            // update path.
            if (cursor != null && cursor.moveToFirst()) {
                isExit = true;
            }
            ContentValues values = new ContentValues();
            values.put("AnswerCode", answerRecord.getAnswerCode());
            values.put("UCode", answerRecord.getUCode());
            values.put("QCode", answerRecord.getQCode());
            values.put("QTitle", answerRecord.getQTitle());
            values.put("BookCode", answerRecord.getBookCode());
            values.put("BookType", answerRecord.getBookType());
            values.put("AnswerType", answerRecord.getAnswerType());
            values.put("AnswerInfo", answerRecord.getAnswerInfo());
            values.put("AnswerData", answerRecord.getAnswerData());
            values.put("AnswerDate", answerRecord.getAnswerDate());
            values.put("RightAnswer", answerRecord.getRightAnswer());
            values.put("UserAnswer", answerRecord.getUserAnswer());
            values.put("Version", answerRecord.getVersion());
            values.put("ErrorList", answerRecord.getErrorList());
            values.put("ErrorCount", answerRecord.getErrorCount());
            values.put("Mark", answerRecord.getMark());
            values.put("RightRate", answerRecord.getRightRate());
            values.put("Star", answerRecord.getStar());
            values.put("WorkID", answerRecord.getWorkID());
            values.put("Progress", answerRecord.getProgress());
            // The record's question counts are stored under the TopicCount and FinishTopicCount
            // column names.
            values.put("TopicCount", answerRecord.getQuestionCount());
            values.put("FinishTopicCount", answerRecord.getFinishQuestionCount());
            values.put("Date", DateUtils.getCurrentTime());
            if (isExit) {
                // update returns the number of rows changed, which is logged; it reuses the
                // lookup's five-column selection and arguments, so it targets the same rows the
                // query found.
                int update = db.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), values,
                        "UCode=? and QCode=? and AnswerType=? and WorkID=? and Version=?",
                        new String[]{uCode,qCode,answerType,workID,version});
                LogUtils.i("更新答题记录成功："+ update + "条数据。");
            } else {
                // Here the logged value is the new row ID, or -1 on failure, not a row count.
                long item = db.insert(DBTable.ANSWER_RECORD_DB_TABLE.value(), null, values);
                LogUtils.i("插入答题记录成功：" + item + "条数据。");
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
}
