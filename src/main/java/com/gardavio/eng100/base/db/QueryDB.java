/*
 * Reads the app's local SQLite tables (login, student, sample, question record, word user and two
 * answer-record tables) and turns rows into strings, booleans, counts, a map, or RecordInfo,
 * UserInfo and AnswerRecord beans. The constructor must run first, because it hands the DBHelper
 * to DbManager and every query method then gets its database from DbManager.getInstance(). Each
 * method is self-contained: it opens the database, runs one query, reads the cursor, and in
 * finally closes the cursor and then calls closeDatabase, so nothing is shared between calls
 * except DbManager. The value a caller gets when nothing matches differs per method ("0", "",
 * null, false, 0, an empty list or map, an empty UserInfo), so check the default before comparing
 * results across methods. Answer records are read from two different tables, ANSWER_RECORD_TABLE
 * for per-user and sync lists and ANSWER_RECORD_DB_TABLE for lookups keyed by user, level, work,
 * answer type and version.
 */
package com.gardavio.eng100.base.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.bean.AnswerRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only access to the local SQLite tables. Every method opens the database through DbManager,
 * runs one query and closes it in finally. Any exception is printed and swallowed, and the method
 * returns its default value, so a caller cannot tell a failed query from a missing row.
 */
public class QueryDB {
    private Context context;
    private DBHelper dbHelper;

    /**
     * The helper is registered with DbManager here, and every method below reaches the database
     * through DbManager.getInstance(). A QueryDB must therefore be constructed before any of its
     * query methods run.
     */
    public QueryDB(Context context) {
        this.context = context;
        dbHelper = DBHelper.getInstance(context);
        // This runs on every construction, so each new QueryDB passes the helper to DbManager
        // again; the query methods below depend on it having run at least once before
        // DbManager.getInstance() is called.
        DbManager.initialize(dbHelper);
    }

    /**
     * 查询登录后的usercode
     *
     * @return
     */
    public String queryUserCode() {
        // Stays "0" when the login table has no rows or the query throws, so a result of "0"
        // cannot tell an empty table from a failure.
        String usercode = "0";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            //根据更新时间查询出最新更新的usercode
            cursor = db.query(DBTable.LOGIN.value(),
                    new String[]{"UserCode"}, null, null, null, null, "LastLoginTime desc");
            // Sorting by LastLoginTime descending puts the most recent login first, and only that
            // row is read; for example, with two logins stored the newer one supplies the code and
            // the older is ignored.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The column is found by name; with a single projected column its index is 0,
                // which is what the later methods use directly.
                usercode = cursor.getString(cursor.getColumnIndex("UserCode"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return usercode;
    }

    /**
     * 查询登录后是否为老师
     *
     * @return
     */
    public String queryUserIsTeacher() {
        // Same default as queryUserCode: "0" is returned for an empty login table, a failed query,
        // or a stored value of "0".
        String isTeacher = "0";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            //根据更新时间查询出最新更新的usercode是否是老师
            cursor = db.query(DBTable.LOGIN.value(), new String[]{
                            "IsTeacher"}, null, null, null, null,
                    "LastLoginTime desc");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first row counts, which is the latest login because of the
                    // descending LastLoginTime order, so this reports the role of whoever logged
                    // in last.
                    isTeacher = cursor.getString(cursor
                            .getColumnIndex("IsTeacher"));
                } else {
                    isTeacher = "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return isTeacher;
    }

    /**
     * 根据ucode,qcode查找当前的测试练习本地json
     *
     * @return
     */
    @Deprecated
    public String querySampleJson(String qcode, String ucode) {
        // The empty string is the answer when no sample row matches qcode and ucode or when the
        // query throws.
        String json = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // The selection args array binds qcode to QCode and ucode to UCode in that order;
            // swapping the arguments at the call site would silently match nothing.
            cursor = db.query(DBTable.SAMPLE.value(), new String[]{"Json"}, "QCode=? and UCode=?",
                    new String[]{qcode, ucode}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Index 0 is the only projected column, Json; if several rows share the same QCode
                // and UCode pair, only the first one returned by SQLite is used, since no order is
                // given.
                json = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return json;
    }

    /**
     * 根据ucode,qcode查找当前的测试练习本地json
     *
     * @return
     */
    public String querySampleJson(String qcode, String ucode, String version) {
        String json = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // The column is chosen from version: "2" reads QuestionData, anything else, including
            // null, reads Json, because "2".equals(null) is false.
            String cloName = "Json";
            if ("2".equals(version)) {
                cloName = "QuestionData";
            }
            // Both variants filter on the same QCode and UCode pair, so a caller switching version
            // reads a different column of the same sample row.
            cursor = db.query(DBTable.SAMPLE.value(), new String[]{cloName},
                    "QCode=? and UCode=?", new String[]{qcode, ucode},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                json = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return json;
    }

    /**
     * 根据ucode qcode查找当前的题型 json数据
     *
     * @return
     */
    public String queryQuestionData(String ucode, String qcode) {
        String json = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // The method takes ucode before qcode, but the args array lists qcode first to line up
            // with the "QCode=? and UCode=?" placeholders; keep both in step if either is edited.
            cursor = db.query(DBTable.SAMPLE.value(), new String[]{"QuestionData"}, "QCode=? and UCode=?",
                    new String[]{qcode, ucode}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Returns "" when no row exists; a row with an empty QuestionData and a missing
                // row look the same to the caller.
                json = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return json;
    }

    /**
     * 根据ucode qcode查找音频数据
     *
     * @return
     */
    public String queryAudionData(String ucode, String qcode) {
        String json = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Same row lookup as queryQuestionData, reading AudioData instead, with the same
            // ucode, qcode parameter order and the same swapped binding.
            cursor = db.query(DBTable.SAMPLE.value(), new String[]{"AudioData"},
                    "QCode=? and UCode=?", new String[]{qcode, ucode},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                json = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return json;
    }

    /**
     * 根据ucode qcode查找 题型和音频数据
     *
     * @return QuestionData MUST  AudioData 可选的
     */
    public Map<String, String> queryQuestionAudioData(String ucode, String qcode) {
        Cursor cursor = null;
        // The map starts empty and only gains keys when a matching row exists, so callers can test
        // for a missing row with isEmpty() or containsKey.
        Map<String, String> jsonMap = new HashMap<String, String>();
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.SAMPLE.value(), new String[]{"QuestionData", "AudioData"},
                    "QCode=? and UCode=?", new String[]{qcode, ucode}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Indexes 0 and 1 follow the projection order, QuestionData then AudioData;
                // reordering the projection array would swap the two values.
                String questionData = cursor.getString(0);
                String audioData = cursor.getString(1);
                // The map keys are lower camel case ("questionData", "audioData"), not the column
                // names, and callers look values up by these exact strings.
                jsonMap.put("questionData", questionData);
                jsonMap.put("audioData", audioData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return jsonMap;
    }


    /**
     * 查询本地答题记录是否存在
     *
     * @return
     */
    public boolean querySampleRecord(String recordCode) {
        boolean isHave = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Only the RecordCode column is projected because nothing but the row count is used.
            cursor = db.query(DBTable.QUESTION_RECORD.value(), new String[]{"RecordCode"},
                    "RecordCode=?", new String[]{recordCode}, null, null, null);
            if (cursor != null) {
                // Any match, even several rows with the same code, gives true; an empty result or
                // a thrown exception gives false.
                if (cursor.getCount() > 0) {
                    isHave = true;
                } else {
                    isHave = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return isHave;
    }

    /**
     * 查询本地记录结果
     *
     * @param recordCode 记录Code 唯一
     * @return
     */
    public String querySampleRecordResult(String recordCode) {
        // The default here is null, not "", so callers of this method must null-check while the
        // sample lookups above hand back an empty string.
        String json = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // The Json column of the question record for this code is returned from the first
            // matching row.
            cursor = db.query(DBTable.QUESTION_RECORD.value(), new String[]{"Json"},
                    "RecordCode=?", new String[]{recordCode}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                json = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return json;
    }

    /**
     * 查询同一本书已经做过的题的数量
     *
     * @param bookCode  书的编码
     * @param ucode 用户编码
     * @return
     */
    public int queryQRecordCount(String bookCode, String ucode) {
        // Returned as 0 for no matches and for a failed query.
        int i = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Grouping by QCode makes the cursor hold one row per distinct level, so the count is
            // levels done, not attempts; for example, three records for level A and one for level
            // B in the same book give 2.
            cursor = db.query(DBTable.QUESTION_RECORD.value(), new String[]{"RecordCode"},
                    "BookCode=? and UCode=?", new String[]{bookCode, ucode}, "QCode", null, null);
            if (cursor != null) {
                i = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * 是否需要同步是 1  否 0
     *
     * @param ucode  创建题的记录的人
     * @param isSync 0 需要同步课堂作业
     * @return
     */
    @Deprecated
    public List<RecordInfo> querySyncRecord(String ucode, String isSync) {
        // The list is always returned, empty when nothing matches or on error, never null.
        List<RecordInfo> recordList = new ArrayList<RecordInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // A null projection selects every column, which getColumnIndex needs to find each name
            // read below; "Date desc" puts the newest record first in the list.
            cursor = db.query(DBTable.QUESTION_RECORD.value(), null, "UCode=? and IsSync=?",
                    new String[]{ucode, isSync}, null, null, "Date desc");
            if (cursor != null) {
                // A fresh cursor starts before the first row, so moveToNext visits every row once
                // and stops when it returns false.
                while (cursor.moveToNext()) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.setRecordCode(cursor.getString(cursor.getColumnIndex("RecordCode")));
                    recordInfo.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    recordInfo.setQTitle(cursor.getString(cursor.getColumnIndex("QTitle")));
                    recordInfo.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    recordInfo.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    recordInfo.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    recordInfo.setBookTitle(cursor.getString(cursor.getColumnIndex("BookTitle")));
                    recordInfo.setTitleAudio(cursor.getString(cursor.getColumnIndex("TitleAudio")));
                    recordInfo.setTitleText(cursor.getString(cursor.getColumnIndex("TitleText")));
                    // RightP and the other fields are copied as strings exactly as stored, with no
                    // parsing.
                    recordInfo.setRightP(cursor.getString(cursor.getColumnIndex("RightP")));
                    recordInfo.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    recordInfo.setIsSync(cursor.getString(cursor.getColumnIndex("IsSync")));
                    recordInfo.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                    recordList.add(recordInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return recordList;
    }

    /**
     * 查询用户信息
     *
     * @param ucode
     * @return
     */
    public UserInfo queryUserInfo(String ucode) {
        // A UserInfo is always returned; when no student row matches, it is the freshly
        // constructed object with no setters applied.
        UserInfo userInfo = new UserInfo();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db
                    .query(DBTable.STUDENT.value(), null, "UserCode=?", new String[]{ucode},
                            null, null, null);
            // There is no row-count check: on an empty result moveToFirst returns false, the first
            // getString throws, the catch prints it, and the caller receives the untouched
            // UserInfo from above.
            if (cursor != null) {
                cursor.moveToFirst();
                userInfo.setUserCode(cursor.getString(cursor.getColumnIndex("UserCode")));
                userInfo.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                userInfo.setPassWord(cursor.getString(cursor.getColumnIndex("PassWord")));
                userInfo.setRealName(cursor.getString(cursor.getColumnIndex("RealName")));
                // Gender, Status, ThirdType, Scredits, UserType and IsLock are read as integers
                // and Amount as a double; the rest are strings.
                userInfo.setGender(cursor.getInt(cursor.getColumnIndex("Gender")));
                userInfo.setBirthday(cursor.getString(cursor.getColumnIndex("Birthday")));
                userInfo.setIsTeacher(cursor.getString(cursor.getColumnIndex("IsTeacher")));
                userInfo.setClassCode(cursor.getString(cursor.getColumnIndex("ClassCode")));
                userInfo.setDesCode(cursor.getString(cursor.getColumnIndex("DesCode")));
                userInfo.setSchoolCode(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                userInfo.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                userInfo.setThirdType(cursor.getInt(cursor.getColumnIndex("ThirdType")));
                userInfo.setOpenCode(cursor.getString(cursor.getColumnIndex("OpenCode")));
                userInfo.setLastLoginTime(cursor.getString(cursor.getColumnIndex("LastLoginTime")));
                userInfo.setScredits(cursor.getInt(cursor.getColumnIndex("Scredits")));
                userInfo.setAmount(cursor.getDouble(cursor.getColumnIndex("Amount")));
                userInfo.setIDCard(cursor.getString(cursor.getColumnIndex("IDCard")));
                userInfo.setHeadPic(cursor.getString(cursor.getColumnIndex("HeadPic")));
                userInfo.setSchoolName(cursor.getString(cursor.getColumnIndex("SchoolName")));
                userInfo.setGrade(cursor.getString(cursor.getColumnIndex("Grade")));
                userInfo.setClassStr(cursor.getString(cursor.getColumnIndex("ClassStr")));
                userInfo.setUserType(cursor.getInt(cursor.getColumnIndex("UserType")));
                userInfo.setTeam(cursor.getString(cursor.getColumnIndex("Team")));
                userInfo.setDeviceCode(cursor.getString(cursor.getColumnIndex("DeviceCode")));
                userInfo.setIsLock(cursor.getInt(cursor.getColumnIndex("IsLock")));
                userInfo.setLockReason(cursor.getString(cursor.getColumnIndex("LockReason")));
                userInfo.setRegTime(cursor.getString(cursor.getColumnIndex("RegTime")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return userInfo;
    }

    /**
     * 根据手机号查询用户信息
     *
     * @param mobile
     * @return
     */
    public UserInfo queryUserInfoMobile(String mobile) {
        // Same field mapping as queryUserInfo, but keyed by Mobile instead of UserCode.
        UserInfo userInfo = new UserInfo();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // There is no ORDER BY, so if several student rows share the mobile number, which one
            // becomes the first row is up to SQLite.
            cursor = db.query(DBTable.STUDENT.value(), null, "Mobile=?", new String[]{mobile},
                    null, null, null);
            if (cursor != null) {
                // An empty result throws on the first read and leaves the returned UserInfo
                // unpopulated, just as in queryUserInfo.
                cursor.moveToFirst();
                userInfo.setUserCode(cursor.getString(cursor
                        .getColumnIndex("UserCode")));
                userInfo.setMobile(cursor.getString(cursor
                        .getColumnIndex("Mobile")));
                userInfo.setPassWord(cursor.getString(cursor
                        .getColumnIndex("PassWord")));
                userInfo.setRealName(cursor.getString(cursor
                        .getColumnIndex("RealName")));
                userInfo.setGender(cursor.getInt(cursor
                        .getColumnIndex("Gender")));
                userInfo.setBirthday(cursor.getString(cursor
                        .getColumnIndex("Birthday")));
                userInfo.setIsTeacher(cursor.getString(cursor.getColumnIndex("IsTeacher")));
                userInfo.setClassCode(cursor.getString(cursor.getColumnIndex("ClassCode")));
                userInfo.setDesCode(cursor.getString(cursor.getColumnIndex("DesCode")));
                userInfo.setSchoolCode(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                userInfo.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                userInfo.setThirdType(cursor.getInt(cursor.getColumnIndex("ThirdType")));
                userInfo.setOpenCode(cursor.getString(cursor.getColumnIndex("OpenCode")));
                userInfo.setLastLoginTime(cursor.getString(cursor.getColumnIndex("LastLoginTime")));
                userInfo.setScredits(cursor.getInt(cursor.getColumnIndex("Scredits")));
                userInfo.setAmount(cursor.getDouble(cursor
                        .getColumnIndex("Amount")));
                userInfo.setIDCard(cursor.getString(cursor
                        .getColumnIndex("IDCard")));
                userInfo.setHeadPic(cursor.getString(cursor
                        .getColumnIndex("HeadPic")));
                userInfo.setSchoolName(cursor.getString(cursor
                        .getColumnIndex("SchoolName")));
                userInfo.setGrade(cursor.getString(cursor
                        .getColumnIndex("Grade")));
                userInfo.setClassStr(cursor.getString(cursor
                        .getColumnIndex("ClassStr")));
                userInfo.setUserType(cursor.getInt(cursor
                        .getColumnIndex("UserType")));
                userInfo.setTeam(cursor.getString(cursor
                        .getColumnIndex("Team")));
                userInfo.setDeviceCode(cursor.getString(cursor
                        .getColumnIndex("DeviceCode")));
                userInfo.setIsLock(cursor.getInt(cursor
                        .getColumnIndex("IsLock")));
                userInfo.setLockReason(cursor.getString(cursor
                        .getColumnIndex("LockReason")));
                userInfo.setRegTime(cursor.getString(cursor
                        .getColumnIndex("RegTime")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return userInfo;
    }

    /**
     * 查询做过的测试练习的数据
     *
     * @param ucode
     * @return
     */
    public List<RecordInfo> querySampleInfo(String ucode) {
        // Reads from the sample table, not the question-record table, so the RecordInfo objects
        // carry no RecordCode, RightP or IsSync values.
        List<RecordInfo> recordList = new ArrayList<RecordInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // All sample rows for the user are returned, newest Date first.
            cursor = db.query(DBTable.SAMPLE.value(), null, "UCode=?", new String[]{ucode},
                    null, null, "Date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    recordInfo.setQTitle(cursor.getString(cursor.getColumnIndex("QTitle")));
                    recordInfo.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    recordInfo.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    recordInfo.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    recordInfo.setBookTitle(cursor.getString(cursor.getColumnIndex("BookTitle")));
                    recordInfo.setTitleAudio(cursor.getString(cursor.getColumnIndex("TitleAudio")));
                    recordInfo.setTitleText(cursor.getString(cursor.getColumnIndex("TitleText")));
                    recordInfo.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    recordInfo.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                    recordList.add(recordInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return recordList;
    }

    /**
     * 查询用户是否可以进行背词
     *
     * @param ucode
     * @return
     */
    public boolean queryIsPayWord(String ucode) {
        // false is the result for an empty result, a failed query, or a non-teacher who has not
        // paid.
        boolean flag = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.WORD_USER.value(), new String[]{"IsPayWord,IsTeacher"},
                    "UserCode=?", new String[]{ucode}, null, null, null);
            if (cursor != null) {
                // When no row matches, moveToFirst returns false and the next read throws, so the
                // catch leaves flag at false.
                cursor.moveToFirst();
                String isPayWord = cursor.getString(cursor.getColumnIndex("IsPayWord"));
                String isTeacher = cursor.getString(cursor.getColumnIndex("IsTeacher"));
                // 老师为1 否则为0
                if ("1".equals(isTeacher)) {
                    flag = true;
                } else {
                    // 是否缴费 0 未缴费 1已缴费
                    flag = "1".equals(isPayWord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return flag;
    }

    /**
     * 根据用户查询其名下的记录答案记录
     *
     * @param ucode
     * @return
     */
    public List<AnswerRecord> queryAnswerRecord(String ucode) {
        // Returned even when empty or on error, with rows in descending Date order.
        List<AnswerRecord> recordList = new ArrayList<AnswerRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Reads ANSWER_RECORD_TABLE, the table behind the sync queries below, not
            // ANSWER_RECORD_DB_TABLE used by the lookup methods further down.
            cursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(), null, "UCode=?",
                    new String[]{ucode}, null, null, "Date desc");
            // The count check only skips the loop for an empty cursor; moveToNext alone would also
            // stop at once.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AnswerRecord rd = new AnswerRecord();
                    rd.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    rd.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    rd.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    rd.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    rd.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    rd.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));

                    // Every column copied here must exist in the answer record table, because
                    // getColumnIndex returns -1 for a missing name and the getString call then
                    // throws, ending the whole list.
                    rd.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    rd.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    rd.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    rd.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    rd.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    rd.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    rd.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    rd.setType(cursor.getString(cursor.getColumnIndex("Type")));
                    rd.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    rd.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    rd.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    rd.setWorkID(cursor.getString(cursor.getColumnIndex("WorkID")));
                    recordList.add(rd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return recordList;
    }

    /**
     * 根据用户查询其名下的记录答案记录最简单的版本
     *
     * @param ucode
     * @return
     */
    public List<AnswerRecord> querySmallAnswerRecord(String ucode) {
        // A lighter mapping of the same rows as queryAnswerRecord(ucode): only codes, dates, Json,
        // WorkID, Version and ErrorCount are set.
        List<AnswerRecord> recordList = new ArrayList<AnswerRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(), null, "UCode=?", new String[]{ucode},
                    null, null, "Date desc");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AnswerRecord rd = new AnswerRecord();
                    rd.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    rd.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    rd.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    rd.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    rd.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    rd.setWorkID(cursor.getString(cursor.getColumnIndex("WorkID")));
                    rd.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    // ErrorCount is read as an integer, unlike the string fields around it.
                    rd.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    recordList.add(rd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return recordList;
    }

    /**
     * 根据answercode去查找本地是否已经存在
     *
     * @param answerCode
     * @return
     */
    public boolean queryHaveAnswerRecord(String answerCode) {
        // Existence test on AnswerCode only; the Date ordering has no effect on the outcome.
        boolean isHave = false;
        Cursor cursor = null;
        List<AnswerRecord> recordList = new ArrayList<AnswerRecord>();
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(), null, "AnswerCode=?",
                    new String[]{answerCode}, null, null, "Date desc");
            // Any matching row gives true; an empty result or an exception gives false.
            if (cursor != null && cursor.getCount() > 0) {
                isHave = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return isHave;
    }

    /**
     * 查询自由答题(workid=0)
     *
     * @param ucode
     * @param isSync 表示是是否需要同步 否：0是 1是
     * @return
     */
    public List<AnswerRecord> queryAnswerRecord(String ucode, String isSync) {
        // Rows with WorkID "0" are the free practice answers, and isSync narrows them to the
        // requested sync state.
        List<AnswerRecord> recordList = new ArrayList<AnswerRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // The literal "0" is bound for WorkID; for example, a row with WorkID "0" and IsSync
            // matching the argument is returned, while a row with WorkID "17" is left to
            // queryHomeWorkAnswerRecord.
            cursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(), null,
                    "UCode=? and WorkID=? and IsSync=?",
                    new String[]{ucode, "0", isSync}, null, null, "Date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AnswerRecord rd = new AnswerRecord();
                    rd.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    rd.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    rd.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    rd.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    rd.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    rd.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    rd.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    rd.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    rd.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    rd.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    rd.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    rd.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    rd.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    rd.setType(cursor.getString(cursor.getColumnIndex("Type")));
                    rd.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    rd.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    rd.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    rd.setWorkID(cursor.getString(cursor.getColumnIndex("WorkID")));
                    // Version is copied here but not in queryHomeWorkAnswerRecord, so homework
                    // records from that method carry no version.
                    rd.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    recordList.add(rd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return recordList;
    }

    /**
     * 查询作业或任务用户做的题目
     *
     * @param ucode
     * @param isSync
     * @return
     */
    public List<AnswerRecord> queryHomeWorkAnswerRecord(String ucode,
                                                        String isSync) {
        List<AnswerRecord> recordList = new ArrayList<AnswerRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // "WorkID!=?" with "0" is the complement of the free-practice query for the same user
            // and sync state; a row whose WorkID is NULL matches neither, since SQL comparisons
            // with NULL are never true.
            cursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(), null,
                    "UCode=? and WorkID!=? and IsSync=?",
                    new String[]{ucode, "0", isSync}, null, null, "Date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AnswerRecord rd = new AnswerRecord();
                    rd.setAnswerCode(cursor.getString(cursor
                            .getColumnIndex("AnswerCode")));
                    rd.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    rd.setAnswerDate(cursor.getString(cursor
                            .getColumnIndex("AnswerDate")));
                    rd.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    rd.setBookCode(cursor.getString(cursor
                            .getColumnIndex("BookCode")));
                    rd.setBookType(cursor.getString(cursor
                            .getColumnIndex("BookType")));
                    rd.setAnswerType(cursor.getString(cursor
                            .getColumnIndex("AnswerType")));
                    rd.setAnswerInfo(cursor.getString(cursor
                            .getColumnIndex("AnswerInfo")));
                    rd.setQuestionCode(cursor.getString(cursor
                            .getColumnIndex("QuestionCode")));
                    rd.setRightAnswer(cursor.getString(cursor
                            .getColumnIndex("RightAnswer")));
                    rd.setRightRate(cursor.getString(cursor
                            .getColumnIndex("RightRate")));
                    rd.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    rd.setStar(cursor.getString(cursor.getColumnIndex("Star")));

                    rd.setType(cursor.getString(cursor.getColumnIndex("Type")));
                    rd.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    rd.setUserAnswer(cursor.getString(cursor
                            .getColumnIndex("UserAnswer")));
                    rd.setErrorList(cursor.getString(cursor
                            .getColumnIndex("ErrorList")));
                    rd.setWorkID(cursor.getString(cursor
                            .getColumnIndex("WorkID")));
                    // Each homework row is added in descending Date order.
                    recordList.add(rd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return recordList;
    }

    /**
     * 查询最新的数据没有同步的
     *
     * @param ucode
     * @param version 版本跟同步答案记录上传数据的时候段保持一致
     * @return
     */
    public List<String> queryNewAnswerRecord(String ucode, String version) {
        // Only the Json column of each matching row is collected, newest first; the list is empty
        // when none match.
        List<String> dataList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // The version argument must equal the stored Version string exactly for a row to be
            // included.
            cursor = db.query(DBTable.ANSWER_RECORD_TABLE.value(), new String[]{"Json"},
                    "UCode=? and Version=?", new String[]{ucode, version}, null, null, "Date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dataList.add(cursor.getString(cursor
                            .getColumnIndex("Json")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The isClosed check avoids closing a cursor a second time; the other methods close
            // unconditionally.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return dataList;
    }

    /**
     * 根据登录用户查询班级code
     *
     * @param ucode
     * @return
     */
    public String queryClassCode(String ucode) {
        // Returns "" when nothing is found or the query fails.
        String classcode = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.STUDENT.value(), new String[]{"ClassCode"}, "UserCode=?",
                    new String[]{ucode}, null, null, null);
            if (cursor != null) {
                // With no matching student, moveToFirst returns false and getString(0) throws
                // before the assignment, so the empty default is what comes back.
                cursor.moveToFirst();
                classcode = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return classcode;
    }

    /**
     * 根据登录用户查询学校名称
     *
     * @param ucode
     * @return
     */
    public String querySchoolName(String ucode) {
        // The variable holds the SchoolName column, not a school code, despite its name.
        String schoolcode = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            cursor = db.query(DBTable.STUDENT.value(), new String[]{"SchoolName"},
                    "UserCode=?", new String[]{ucode}, null, null, null);
            if (cursor != null) {
                // As in queryClassCode, an empty result makes the read throw and the method falls
                // back to "".
                cursor.moveToFirst();
                schoolcode = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return schoolcode;
    }

    /**
     * 查询答案记录是否存在
     *
     * @param ucode      用户
     * @param qCode      关卡
     * @param workid     作业
     * @param answertype 答案属于作业、任务、自由练习
     * @param version    版本1 旧版本 2 新版本
     */
    public boolean isQuestionRecordExit(String ucode, String qCode, String workid,
                                        String answertype, String version) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // A null or empty work id becomes "", so the WorkID placeholder is bound to an empty
            // string rather than null; rows whose WorkID is stored as NULL still do not match.
            String workID = TextUtils.isEmpty(workid) ? "" : workid;
            StringBuilder builder = new StringBuilder();
            // All five conditions are required, giving an exact match on user, level, answer type,
            // version and work id.
            builder.append("UCode=? and QCode=? and AnswerType=? and ").append("Version").append("=? and WorkID=?");
            // The args must stay in the same order as the placeholders: UCode, QCode, AnswerType,
            // Version, WorkID.
            String[] args = new String[]{ucode, qCode, answertype, version, workID};
            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"AnswerCode"},
                    builder.toString(), args, null, null, null);
            // true as soon as one row matches; duplicates do not change the answer.
            if (cursor != null && cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return flag;
    }

    /**
     * 查询答案记录
     *
     * @param ucode      用户
     * @param qCode      关卡
     * @param workID     作业题号
     * @param answerType 答案属于作业、任务、自由练习
     * @param version    版本1 旧版本 2 新版本
     */
    public String queryRecordQuestionData(String ucode, String qCode, String workID,
                                          String answerType, String version) {
        // null is returned when no row matches or the query throws.
        String json = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Same normalisation as isQuestionRecordExit, so both methods select the same rows for
            // the same arguments.
            String workid = TextUtils.isEmpty(workID) ? "" : workID;
            StringBuilder builder = new StringBuilder();
            builder.append("UCode=? and QCode=? and AnswerType=? and Version=? and WorkID=?");
            String[] args = new String[]{ucode, qCode, answerType, version, workid};
            // Only AnswerInfo is projected, so index 0 below is that column.
            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"AnswerInfo"},
                    builder.toString(), args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Without an ORDER BY, if duplicate rows exist the first one SQLite returns
                // supplies the answer data.
                cursor.moveToFirst();
                //答案data
                json = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return json;
    }

    /**
     * 查询答案记录
     *
     * @param ucode       用户
     * @param bookCode    图书编码
     * @param qCode       关卡
     * @param workID      作业题号
     * @param answerType  答案属于作业、任务、自由练习
     * @param versionName 版本号
     * @return
     */
    public AnswerRecord queryDBAnswerRecord(String ucode, String bookCode, String qCode,
                                            String workID, String answerType, String versionName) {
        // null signals that no row matched or the query failed; callers must check before use.
        AnswerRecord rd = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // An empty or null work id is skipped as a filter below rather than matched against
            // "".
            String workid = TextUtils.isEmpty(workID) ? "" : workID;
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<>();
            // Each non-empty argument adds one "and"-joined condition and its arg in the same
            // order, so placeholders and args always line up; empty arguments leave that column
            // unfiltered.
            if (!TextUtils.isEmpty(ucode)) {
                builder.append("UCode=?");
                args.add(ucode);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                builder.append(" and BookCode=?");
                args.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                builder.append(" and QCode=?");
                args.add(qCode);
            }
            if (!TextUtils.isEmpty(answerType)) {
                builder.append(" and AnswerType=?");
                args.add(answerType);
            }
            if (!TextUtils.isEmpty(versionName)) {
                builder.append(" and Version=?");
                args.add(versionName);
            }
            if (!TextUtils.isEmpty(workid)) {
                builder.append(" and ").append("WorkID").append("=?");
                args.add(workid);
            }
            // The list is copied into an array of exactly its size for the query call.
            String[] args_array = new String[args.size()];
            args.toArray(args_array);
            // When ucode is empty the clause starts with " and ", which replaceFirst strips; for
            // example an empty ucode with bookCode "B1" and qCode "Q2" gives "BookCode=? and
            // QCode=?" with args [B1, Q2], and all arguments empty gives an empty selection that
            // matches every row.
            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), null,
                    builder.toString().replaceFirst("^ and ", ""),
                    args_array, null, null, "Date desc");
            if (cursor != null && cursor.getCount() > 0) {
                rd = new AnswerRecord();
                // From the position before the first row, one moveToNext lands on the first,
                // newest, row.
                cursor.moveToNext();
                rd.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                rd.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                rd.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                rd.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                rd.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                rd.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                rd.setQTitle(cursor.getString(cursor.getColumnIndex("QTitle")));

                rd.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                rd.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                rd.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                rd.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                rd.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                rd.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                rd.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                rd.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                rd.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                rd.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                rd.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                rd.setWorkID(cursor.getString(cursor.getColumnIndex("WorkID")));
                rd.setProgress(cursor.getInt(cursor.getColumnIndex("Progress")));
                // The TopicCount and FinishTopicCount columns fill questionCount and
                // finishQuestionCount, so the bean and column names differ here.
                rd.setQuestionCount(cursor.getInt(cursor.getColumnIndex("TopicCount")));
                rd.setFinishQuestionCount(cursor.getInt(cursor.getColumnIndex("FinishTopicCount")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return rd;
    }

    /**
     * 查询答题进度
     *
     * @param ucode      用户
     * @param qCode      关卡
     * @param workID     作业题号
     * @param answerType 答案属于作业、任务、自由练习
     * @param version    版本1 旧版本 2 新版本
     */
    public int queryRecordProgress(String ucode, String qCode, String workID,
                                   String answerType, String version) {
        // Defaults to 0 when no record matches or the query throws, which looks the same as a
        // stored progress of 0.
        int progress = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Same five-condition exact match as isQuestionRecordExit and queryRecordQuestionData,
            // reading the integer Progress column.
            String workid = TextUtils.isEmpty(workID) ? "" : workID;
            StringBuilder builder = new StringBuilder();
            builder.append("UCode=? and QCode=? and AnswerType=? and Version=? and WorkID=?");
            String[] args = new String[]{ucode, qCode, answerType, version, workid};
            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"Progress"},
                    builder.toString(), args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // getInt(0) reads the single projected column, Progress.
                progress = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return progress;
    }

    /**
     * 查询本地答案记录
     *
     * @param ucode
     * @return
     */
    public List<AnswerRecord> queryDBAnswerRecord(String ucode) {
        // Returns every record for the user from ANSWER_RECORD_DB_TABLE, newest first, or an empty
        // list.
        List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // Unlike the six-argument overload, this one filters on UCode only and returns all
            // rows, not just the newest.
            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), null,
                    "UCode=?", new String[]{ucode}, null, null, "Date desc");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AnswerRecord rd = new AnswerRecord();
                    rd.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    rd.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    rd.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    rd.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    rd.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    rd.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    rd.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    rd.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    rd.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    rd.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    rd.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    rd.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    rd.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    rd.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                    rd.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    rd.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    // ErrorCount is the only integer read in this mapping; Progress and the topic
                    // counts are not copied here.
                    rd.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    rd.setWorkID(cursor.getString(cursor.getColumnIndex("WorkID")));
                    answerRecords.add(rd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return answerRecords;
    }
}
