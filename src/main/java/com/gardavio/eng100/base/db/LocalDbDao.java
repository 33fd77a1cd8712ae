/*
 * Reads the app's local SQLite tables and turns their rows into plain strings, maps, UserInfo,
 * RecordInfo and AnswerRecord2 objects: login history, students, word-app users, saved question
 * samples, question records and two separate answer-record tables. The constructor hands the
 * EngDbHelper singleton to DbManager. Every query method then goes the same way: open the database
 * through DbManager inside try, run one query, read one or all rows, and in finally close the
 * cursor and call DbManager.closeDatabase(), so each open is matched by a close. Every exception
 * is caught and printed, and the caller gets the method's starting value instead: "0", "", null,
 * false, 0, an empty map or an empty list. Several lookups build their WHERE clause only from the
 * filters that are non-empty.
 */
package com.gardavio.eng100.base.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.model.AnswerRecord2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 本地数据操作对象
 **/
public class LocalDbDao {

    private final Context context;
    /**
     * Singleton helper from EngDbHelper.getInstance. It is passed to DbManager in the constructor,
     * and every query here reaches the database through DbManager rather than through this field.
     */
    private final EngDbHelper dbHelper;


    /**
     * Build this before calling any query method. Each query goes through DbManager.getInstance(),
     * and DbManager.initialize below is where the helper is registered with DbManager.
     */
    public LocalDbDao(Context context) {
        this.context = context;
        // getInstance returns a shared helper, so several LocalDbDao objects built from different
        // contexts still hand the same helper to DbManager.
        dbHelper = EngDbHelper.getInstance(context);
        //先保存Helper，初始化好，要调用的时候再打开
        DbManager.initialize(dbHelper);
    }

    /**
     * 获取最后一次登录的用户编码
     */
    public String getLastLoginUserCode(){
        // A null cursor is allowed for; the close in finally only runs when a cursor exists, so a
        // failed query does not cause a second exception.
        Cursor cursor = null;
        // Stays "0" when the login table is empty or the query fails, so callers cannot tell "no
        // login" from "error" by this value.
        String retCode = "0";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // Sorting by LastLoginTime descending puts the newest login first. No LIMIT is given,
            // so all rows are fetched but only the first is read.
            cursor = database.query(DBTable.LOGIN.value(), new String[]{"UserCode"},
                    null, null, null, null, "LastLoginTime desc");
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    // The getCount check above ensures there is a row, so moveToFirst lands on the
                    // newest login.
                    cursor.moveToFirst();
                    retCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            // Runs on every path, including after an exception, so each openDatabase in the try is
            // paired with one closeDatabase.
            DbManager.getInstance().closeDatabase();
        }
        return retCode;
    }

    /**
     * Same query as getLastLoginUserCode but reads the IsTeacher column of the most recent login.
     * It returns the stored string as-is, or "0" if the table is empty or the query fails.
     */
    public String getLoginIsTeacher(){
        Cursor cursor = null;
        String retCode = "0";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.LOGIN.value(), new String[]{"IsTeacher"},
                    null, null, null, null, "LastLoginTime desc");
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    retCode = cursor.getString(cursor.getColumnIndex("IsTeacher"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return retCode;
    }

    @Deprecated
    public String getSampleJson(String questionCode,String userCode){
        // Reads the Json column of the sample row for this question and user. Note the bind order:
        // questionCode fills QCode and userCode fills UCode, the reverse of the parameter order.
        // Returns "" when no row matches.
        Cursor cursor = null;
        String json = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.SAMPLE.value(), new String[]{"Json"},
                    "QCode=? and UCode=?",
                    new String[]{questionCode,userCode}, null, null, null);
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Index 0 is the Json column, because it is the only column requested.
                    json = cursor.getString(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return json;
    }

    /**
     * The column read depends on bookType. For example, bookType "2" reads QuestionData, while
     * "1", null or any other value reads Json. Returns "" when no sample row matches this question
     * and user.
     */
    public String getSampleDataByType(String questionCode,String userCode,String bookType){
        Cursor cursor = null;
        String json = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            String column = "Json";

            if("2".equals(bookType)){//类型为2时使用QuestionData列
                column = "QuestionData";
            }
            // The column name comes from the two fixed choices above, never from caller input, and
            // the codes are passed as bind arguments.
            cursor = database.query(DBTable.SAMPLE.value(), new String[]{column},
                    "QCode=? and UCode=?",
                    new String[]{questionCode,userCode}, null, null, null);
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    json = cursor.getString(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return json;
    }

    /**
     * 查询本地题目数据
     * @param userCode
     * @param questionCode
     */
    public String getQuestionData(String userCode,String questionCode){
        // Reads QuestionData from the sample row keyed by question code and user code. It matches
        // getSampleDataByType with bookType "2". Returns "" when no row matches, or the stored
        // value, which may itself be null.
        Cursor cursor = null;
        String qData = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.SAMPLE.value(), new String[]{"QuestionData"},
                    "QCode=? and UCode=?",
                    new String[]{questionCode,userCode}, null, null, null);
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // When several rows share the same QCode and UCode, whichever row SQLite
                    // returns first is used, because no ordering is given.
                    qData = cursor.getString(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return qData;
    }

    /**
     * 根据筛选条件查询本地题目数据
     * @param uCode
     * @param bookCode
     * @param qCode
     * @param partid
     * @param specialid
     * @param level
     * @param qType
     */
    public String getQuestionDataByFilter(String uCode, String bookCode, String qCode, String partid,String specialid,String level,String qType){
        // The result comes from QuestionData of the first sample row that matches the non-empty
        // filters among uCode, bookCode and qCode. Returns "" when nothing matches.
        Cursor cursor = null;
        String qData = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // The clause is built piece by piece: each filter after the first adds " and X=?", and
            // its value goes into stringList in the same order, so placeholders and arguments stay
            // aligned.
            StringBuilder stringBuilder = new StringBuilder();
            List<String> stringList = new ArrayList<>();
            // TextUtils.isEmpty treats both null and "" as absent, so an empty filter neither
            // narrows the query nor binds a null argument.
            if (!TextUtils.isEmpty(uCode)) {
                stringBuilder.append("UCode=?");
                stringList.add(uCode);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                stringBuilder.append(" and BookCode=?");
                stringList.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                stringBuilder.append(" and QCode=?");
                stringList.add(qCode + "");
            }

            // Copies the collected values into the array that query() expects; its length always
            // equals the number of "?" placeholders appended above.
            String[] mParams = new String[stringList.size()];
            stringList.toArray(mParams);
            // replaceFirst strips a leading " and " left when uCode is empty. Example: uCode "",
            // bookCode "B1", qCode "Q9" builds " and BookCode=? and QCode=?", which becomes
            // "BookCode=? and QCode=?" with args [B1, Q9]. If all filters are empty the selection
            // is "", and the query runs with no WHERE clause over the whole table.
            cursor = database.query(DBTable.SAMPLE.value(), new String[]{"QuestionData"},
                    stringBuilder.toString().replaceFirst("^ and ", ""), mParams, null, null, null);

            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    qData = cursor.getString(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return qData;
    }

    /**
     * 根据条件查询题目预览地址
     * @param uCode
     * @param bookCode
     * @param qCode
     * @param partid
     * @param specialid
     * @param level
     * @param qType
     */
    public String getPreviewUrl(String uCode, String bookCode, String qCode, String partid,String specialid,String level,String qType){
        // Same filter-building scheme as getQuestionDataByFilter, but over seven optional filters
        // (user, book, question, part, special, level, question type), and it reads PreviewUrl.
        // Returns "" when no row matches.
        Cursor cursor = null;
        String qData = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            StringBuilder stringBuilder = new StringBuilder();
            List<String> stringList = new ArrayList<>();
            if (!TextUtils.isEmpty(uCode)) {
                stringBuilder.append("UCode=?");
                stringList.add(uCode);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                stringBuilder.append(" and BookCode=?");
                stringList.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                stringBuilder.append(" and QCode=?");
                stringList.add(qCode + "");
            }

            // Each optional filter below follows the same rule: it is added only when non-empty,
            // with its value appended to stringList so the placeholder count stays in step.
            if (!TextUtils.isEmpty(partid)) {
                stringBuilder.append(" and PartID=?");
                stringList.add(partid + "");
            }

            if (!TextUtils.isEmpty(specialid)) {
                stringBuilder.append(" and SpecialID=?");
                stringList.add(specialid);
            }

            if (!TextUtils.isEmpty(level)) {
                stringBuilder.append(" and Level=?");
                stringList.add(level + "");
            }

            if (!TextUtils.isEmpty(qType)) {
                stringBuilder.append(" and QuestionType=?");
                stringList.add(qType + "");
            }

            String[] mParams = new String[stringList.size()];
            stringList.toArray(mParams);
            // The leading " and " strip matters most here. Example: only level "3" and qType "5"
            // given yields " and Level=? and QuestionType=?", which becomes "Level=? and
            // QuestionType=?" with args [3, 5].
            cursor = database.query(DBTable.SAMPLE.value(), new String[]{"PreviewUrl"},
                    stringBuilder.toString().replaceFirst("^ and ", ""), mParams, null, null, null);

            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    qData = cursor.getString(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return qData;
    }

    /**
     * 查询本地音频数据
     * @param userCode
     * @param questionCode
     */
    public String getAudioData(String userCode,String questionCode){
        // Reads AudioData of the sample row for this question and user. Returns "" when no row
        // matches; the stored value may still be null.
        Cursor cursor = null;
        String qData = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.SAMPLE.value(), new String[]{"AudioData"},
                    "QCode=? and UCode=?",
                    new String[]{questionCode,userCode}, null, null, null);
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    qData = cursor.getString(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return qData;
    }

    /**
     * 根据题目编码获取题目数据和音频数据
     * @param userCode
     * @param questionCode
     */
    public Map<String,String> getQuestionAndAudioData(String userCode,String questionCode){
        // Reads both QuestionData and AudioData in one query, so the caller needs only one
        // database round trip instead of calling getQuestionData and getAudioData separately.
        Cursor cursor = null;
        // The map stays empty when no row matches or the query fails. Callers should check
        // containsKey("questionData") rather than expect the keys to always be there.
        Map<String,String> retMap = new HashMap<>();
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.SAMPLE.value(), new String[]{"QuestionData","AudioData"},
                    "QCode=? and UCode=?",
                    new String[]{questionCode,userCode}, null, null, null);
            // These locals hold a row's values. The map gets both entries only when a row exists,
            // and either value may be null as read from the cursor.
            String qData = null;
            String adData = "";
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column indexes follow the projection: 0 is QuestionData and 1 is AudioData.
                    qData = cursor.getString(0);
                    adData = cursor.getString(1);//有可能返回null
                    // The map keys are "questionData" and "audioData", in lower camel case, not
                    // the column names.
                    retMap.put("questionData",qData);
                    retMap.put("audioData",adData);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return retMap;
    }

    /**
     * True as soon as at least one question-record row has RecordCode equal to the given code. The
     * parameter is compared with RecordCode, not with QCode. False when no row matches or the
     * query fails.
     */
    public boolean hasQuestionRecord(String questionCode){
        boolean result = false;
        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.QUESTION_RECORD.value(), new String[]{"RecordCode"},
                    "RecordCode=?",
                    new String[]{questionCode}, null, null, null);
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * 获取本地做题记录
     * @param questionCode
     */
    public String getQuestionRecordJson(String questionCode){
        // Unlike most string lookups here, the starting value is null, not "". A caller gets null
        // when no question record has this RecordCode, and also when the query fails.
        String json = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.QUESTION_RECORD.value(), new String[]{"Json"},
                    "RecordCode=?", new String[]{questionCode},
                    null, null, null);
            if(cursor != null){
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    json = cursor.getString(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return json;
    }

    /**
     * Because of the group-by on QCode, the cursor has one row per distinct question, so getCount
     * gives the number of distinct questions answered. Example: 5 records for this book and user
     * spread over questions A, A, B, C, C return 3. Returns 0 on failure.
     */
    public int countQuestionRecords(String bookCode,String userCode){
        int result = 0;
        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            //根据bookcode和ucode按QCode分组统计做题记录的数量
            cursor = database.query(DBTable.QUESTION_RECORD.value(), new String[]{"RecordCode"},
                    "BookCode=? and UCode=?",
                    new String[]{bookCode,userCode}, "QCode", null, null);
            if(cursor != null){
                result = cursor.getCount();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return result;
    }

    @Deprecated
    public List<RecordInfo> getUnsyncedQuestionRecords(String userCode,String isSync){
        // Returns question records for the user whose IsSync equals the given flag, newest Date
        // first, one RecordInfo per row. The list is empty when none match.
        List<RecordInfo> recordInfoList = new ArrayList<>();

        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // A null projection selects every column, which is needed because each getColumnIndex
            // call below looks a column up by name.
            cursor = database.query(DBTable.QUESTION_RECORD.value(), null,
                    "UCode=? and IsSync=?",
                    new String[]{userCode,isSync}, null, null, "Date desc");
            if(cursor != null){
                RecordInfo recordInfo;
                // A fresh cursor starts before the first row, so moveToNext visits every row from
                // the first and stops after the last.
                while(cursor.moveToNext()){
                    recordInfo = new RecordInfo();
                    recordInfo.setRecordCode(cursor.getString(cursor.getColumnIndex("RecordCode")));
                    recordInfo.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    recordInfo.setQTitle(cursor.getString(cursor.getColumnIndex("QTitle")));
                    recordInfo.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    recordInfo.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    recordInfo.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    recordInfo.setBookTitle(cursor.getString(cursor.getColumnIndex("BookTitle")));
                    recordInfo.setTitleAudio(cursor.getString(cursor.getColumnIndex("TitleAudio")));
                    recordInfo.setTitleText(cursor.getString(cursor.getColumnIndex("TitleText")));
                    recordInfo.setRightP(cursor.getString(cursor.getColumnIndex("RightP")));
                    recordInfo.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    recordInfo.setIsSync(cursor.getString(cursor.getColumnIndex("IsSync")));
                    recordInfo.setDate(cursor.getString(cursor.getColumnIndex("Date")));

                    recordInfoList.add(recordInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return recordInfoList;
    }

    /**
     * 根据用户编码查询本地学生信息
     * @param userCode
     */
    public UserInfo getStudentByUserCode(String userCode){
        // A UserInfo object is always returned, never null. If the query or a column read fails,
        // the caller gets the object with only the fields that were set before the exception.
        UserInfo userInfo = new UserInfo();
        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.STUDENT.value(), null,
                    "UserCode=?",
                    new String[]{userCode}, null, null, null);
            if(cursor != null){
                cursor.moveToFirst();
                // Every field is looked up by column name, so the order of columns in the student
                // table does not matter.
                userInfo.setUserCode(cursor.getString(cursor.getColumnIndex("UserCode")));
                userInfo.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                userInfo.setPassWord(cursor.getString(cursor.getColumnIndex("PassWord")));
                userInfo.setRealName(cursor.getString(cursor.getColumnIndex("RealName")));
                // Gender, Status, ThirdType, Scredits, UserType and IsLock are read as int, and
                // Amount as double. All other fields are read as strings.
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
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return userInfo;
    }

    /**
     * 根据手机号查询本地学生信息
     * @param mobile
     */
    public UserInfo getStudentByMobile(String mobile){
        // Same mapping as getStudentByUserCode but keyed by Mobile. If several student rows share
        // a mobile number, the first row SQLite returns is used, since no ordering is given.
        UserInfo userInfo = new UserInfo();
        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.STUDENT.value(), null,
                    "Mobile=?",
                    new String[]{mobile}, null, null, null);
            if(cursor != null){
                cursor.moveToFirst();
                userInfo.setUserCode(cursor.getString(cursor.getColumnIndex("UserCode")));
                userInfo.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                userInfo.setPassWord(cursor.getString(cursor.getColumnIndex("PassWord")));
                userInfo.setRealName(cursor.getString(cursor.getColumnIndex("RealName")));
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
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return userInfo;
    }

    /**
     * 获取本地保存的题目记录
     * @param userCode
     */
    public List<RecordInfo> getSampleRecords(String userCode){
        // Lists the saved sample rows for the user, newest Date first. RecordCode, RightP and
        // IsSync are not read here, so those RecordInfo fields keep whatever defaults RecordInfo
        // gives them.
        List<RecordInfo> recordInfoList = new ArrayList<>();

        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // This reads the sample table, not the question-record table used by
            // getUnsyncedQuestionRecords, even though both fill RecordInfo.
            cursor = database.query(DBTable.SAMPLE.value(), null,
                    "UCode=?",
                    new String[]{userCode}, null, null, "Date desc");
            if(cursor != null){
                RecordInfo recordInfo;
                while(cursor.moveToNext()){
                    recordInfo = new RecordInfo();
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

                    recordInfoList.add(recordInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return recordInfoList;
    }

    /**
     * Reads IsPayWord from the word-user row for this user. The value stays "0" if the lookup
     * fails; otherwise it is the stored string.
     */
    public String getIsPayWord(String userCode){
        Cursor cursor = null;
        String isPayWord = "0";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.WORD_USER.value(), new String[]{"IsPayWord"},
                    "UserCode=?", new String[]{userCode},
                    null, null, null);
            if(cursor != null){
                // The first matching row is taken. UserCode is expected to identify one word-user
                // row.
                cursor.moveToFirst();
                isPayWord = cursor.getString(cursor.getColumnIndex("IsPayWord"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return isPayWord;
    }

    /**
     * 获取本地wordapp账号对应的绑定课本
     * @param userCode
     */
    public String getWordUserBookCode(String userCode){
        // Reads the BookCode bound to this user's word-app account. Returns "" if the lookup
        // fails.
        Cursor cursor = null;
        String bookCode = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.WORD_USER.value(), new String[]{"BookCode"},
                    "UserCode=?", new String[]{userCode},
                    null, null, null);
            if(cursor != null){
                // moveToNext on a fresh cursor moves to the first row, the same as moveToFirst.
                cursor.moveToNext();
                bookCode = cursor.getString(cursor.getColumnIndex("BookCode"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return bookCode;
    }

    /**
     * Reads all rows of ANSWER_RECORD_TABLE for the user, newest Date first, and fills the full
     * set of answer fields apart from Version. The list is empty when there are no rows or on
     * failure.
     */
    public List<AnswerRecord2> getAnswerRecordsByUser(String uCode){
        List<AnswerRecord2> recordList = new ArrayList<>();

        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.ANSWER_RECORD_TABLE.value(), null,
                    "UCode=?",
                    new String[]{uCode}, null, null, "Date desc");
            // Requiring getCount() > 0 before the loop leaves the list empty for a user with no
            // records.
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    AnswerRecord2 answerRecord = new AnswerRecord2();
                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setType(cursor.getString(cursor.getColumnIndex("Type")));
                    answerRecord.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    // WorkID is kept as a string, so "0" and other work ids come through unchanged
                    // for callers to compare.
                    answerRecord.setWorkId((cursor.getString(cursor.getColumnIndex("WorkID"))));

                    recordList.add(answerRecord);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return recordList;
    }

    /**
     * 根据用户ID获得答题记录,包括版本
     * @param uCode
     */
    public List<AnswerRecord2> getAnswerRecordsWithVersion(String uCode){
        // Same table, filter and order as getAnswerRecordsByUser, but fills a smaller set of
        // fields plus Version and the int ErrorCount.
        List<AnswerRecord2> recordList = new ArrayList<>();

        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.ANSWER_RECORD_TABLE.value(), null,
                    "UCode=?",
                    new String[]{uCode}, null, null, "Date desc");
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    AnswerRecord2 answerRecord = new AnswerRecord2();
                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    answerRecord.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    answerRecord.setWorkId((cursor.getString(cursor.getColumnIndex("WorkID"))));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    // ErrorCount is read with getInt. A NULL stored value reads as 0 through
                    // SQLite's cursor.
                    answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));

                    recordList.add(answerRecord);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return recordList;
    }

    /**
     * 是否已存在该条做题记录
     * @param answerCode
     */
    public boolean hasAnswerRecordByCode(String answerCode){
        // Answers whether ANSWER_RECORD_TABLE already holds a row with this AnswerCode, for
        // example before inserting a record that might already exist. False when no row matches or
        // on failure.
        List<AnswerRecord2> recordList = new ArrayList<>();

        Cursor cursor = null;
        boolean result = false;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.ANSWER_RECORD_TABLE.value(), null,
                    "AnswerCode=?",
                    new String[]{answerCode}, null, null, "Date desc");
            if(cursor != null){
                if(cursor.getCount() > 0){
                    result = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * 从本地获取未同步过的答题记录
     *
     * @param uCode  当前用户ID
     * @param isSync 同步状态
     * @return 未同步过的答题记录
     * @see #getSubmittedAnswerRecords
     */
    public List<AnswerRecord2> getUnsyncedAnswerRecords(String uCode, String isSync) {
        // Returns rows whose WorkID is "0", meaning answers not tied to a work id, for the user
        // and given IsSync flag, newest first.
        List<AnswerRecord2> recordList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // WorkID is bound as the string "0". A row whose WorkID is NULL satisfies neither this
            // test nor the "!=" test in getSubmittedAnswerRecords, so such a row appears in
            // neither list.
            cursor = database.query(DBTable.ANSWER_RECORD_TABLE.value(), null,
                    "UCode=? and WorkID=? and IsSync=?", new String[]{uCode, "0", isSync},
                    null, null, "Date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AnswerRecord2 answerRecord = new AnswerRecord2();
                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setType(cursor.getString(cursor.getColumnIndex("Type")));
                    answerRecord.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    answerRecord.setWorkId((cursor.getString(cursor.getColumnIndex("WorkID"))));
                    // Version is filled here but not in getSubmittedAnswerRecords, whose rows
                    // otherwise carry the same fields.
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));

                    recordList.add(answerRecord);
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
     * 从本地获取未同步的答题记录(作业)
     *
     * @param uCode  当前用户ID
     * @param isSync 同步状态
     */
    public List<AnswerRecord2> getSubmittedAnswerRecords(String uCode, String isSync) {
        // The counterpart of getUnsyncedAnswerRecords: the same user and IsSync filter, but only
        // rows whose WorkID is not "0". Between them, the two methods split the user's rows by
        // whether they carry a work id.
        List<AnswerRecord2> recordList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.ANSWER_RECORD_TABLE.value(), null,
                    "UCode=? and WorkID!=? and IsSync=?", new String[]{uCode, "0", isSync},
                    null, null, "Date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AnswerRecord2 answerRecord = new AnswerRecord2();
                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setType(cursor.getString(cursor.getColumnIndex("Type")));
                    answerRecord.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    answerRecord.setWorkId((cursor.getString(cursor.getColumnIndex("WorkID"))));

                    recordList.add(answerRecord);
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
     * Collects only the Json column of the user's rows for one Version, newest Date first. The
     * list is empty when none match.
     */
    public List<String> getAnswerJsonsByVersion(String uCode,String version){
        Cursor cursor = null;
        List<String> jsons = new ArrayList<>();
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            String[] columns = {"Json"};
            cursor = database.query(DBTable.ANSWER_RECORD_TABLE.value(), columns,
                    "UCode=? and Version=?",
                    new String[]{uCode,version}, null, null, "Date desc");
            if(cursor != null){
                while(cursor.moveToNext()){
                    jsons.add(cursor.getString(cursor.getColumnIndex("Json")));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Here the cursor is also checked with isClosed before closing. The other methods
            // close it without that check.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return jsons;
    }

    /**
     * 获取本地学生ClassCode
     * @param userCode
     */
    public String getStudentClassCode(String userCode){
        // Reads ClassCode from the student row for this user. The starting value is ""; index 0 is
        // the only requested column.
        Cursor cursor = null;
        String classCode = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.STUDENT.value(), new String[]{"ClassCode"},
                    "UserCode=?",
                    new String[]{userCode}, null, null, null);
            if(cursor != null){
                cursor.moveToFirst();
                classCode = cursor.getString(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return classCode;
    }

    /**
     * 获取本地学生SchoolName
     * @param userCode
     */
    public String getStudentSchoolName(String userCode){
        // Same lookup as getStudentClassCode but reads SchoolName.
        Cursor cursor = null;
        String schoolName = "";
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.STUDENT.value(), new String[]{"SchoolName"},
                    "UserCode=?",
                    new String[]{userCode}, null, null, null);
            if(cursor != null){
                cursor.moveToFirst();
                schoolName = cursor.getString(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return schoolName;
    }

    /**
     * 判断本地是否存在该作业的答题记录
     * @param uCode
     * @param qCode
     * @param workId
     * @param answerType
     * @param version
     */
    public boolean hasAnswerRecordInWork(String uCode,String qCode,String workId,String answerType,String version){
        // Looks in ANSWER_RECORD_DB_TABLE, a different table from the ANSWER_RECORD_TABLE used by
        // the methods above. All five keys must match exactly.
        boolean result = false;
        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // An empty or null workId becomes "". The bind array then holds no null, since
            // SQLiteDatabase rejects null bind arguments, and the query matches records stored
            // with WorkID "".
            if(TextUtils.isEmpty(workId)){
                workId = "";
            }
            // The selection is fixed, so all five arguments are always bound in the order UCode,
            // QCode, AnswerType, Version, WorkID. Only workId is normalised; the other four are
            // passed as given.
            StringBuilder stringBuilder = new StringBuilder("UCode=? and QCode=? and AnswerType=? and Version=? and WorkID=?");
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"AnswerCode"},
                    stringBuilder.toString(),
                    new String[]{uCode, qCode, answerType, version, workId}, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * 获取本地某题某次做题记录的参数
     * @param uCode
     * @param qCode
     * @param workId
     * @param answerType
     * @param version
     */
    public String getAnswerInfoInWork(String uCode,String qCode,String workId,String answerType,String version){
        // Same five-key match as hasAnswerRecordInWork, but returns the AnswerInfo of the first
        // matching row. Returns null when none matches.
        Cursor cursor = null;
        String answerInfo = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            if(TextUtils.isEmpty(workId)){
                workId = "";
            }
            StringBuilder stringBuilder = new StringBuilder("UCode=? and QCode=? and AnswerType=? and Version=? and WorkID=?");
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"AnswerInfo"},
                    stringBuilder.toString(),
                    new String[]{uCode, qCode, answerType, version, workId}, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                answerInfo = cursor.getString(0);
            }
            ;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return answerInfo;
    }

    /***********************以下方法用于本地作业做题相关操作 Start*********************************************/
    /**
     * 获取某题最近的一次做题情况
     * @param uCode
     * @param bookCode
     * @param qCode
     * @param workId
     * @param answerType
     * @param version
     */
    public AnswerRecord2 getAnswerRecord(String uCode,String bookCode,String qCode,
                                         String workId,String answerType,String version){
        // Returns the newest matching row of ANSWER_RECORD_DB_TABLE as an AnswerRecord2, or null
        // when nothing matches or the query fails.
        Cursor cursor = null;
        AnswerRecord2 answerRecord = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // workId is normalised to "" here, but the isEmpty check further down then skips it.
            // So an empty workId adds no WorkID filter in this method, whereas in
            // hasAnswerRecordInWork it requires WorkID to equal "".
            if(TextUtils.isEmpty(workId)){
                workId = "";
            }

            // Same optional-filter scheme as getQuestionDataByFilter, over user, book, question,
            // answer type, version and work id. With every filter empty, the newest row of the
            // whole table is returned.
            StringBuilder stringBuilder = new StringBuilder();
            List<String> stringList = new ArrayList<>();
            if (!TextUtils.isEmpty(uCode)) {
                stringBuilder.append("UCode=?");
                stringList.add(uCode);
            }

            if (!TextUtils.isEmpty(bookCode)) {
                stringBuilder.append(" and BookCode=?");
                stringList.add(bookCode);
            }

            if (!TextUtils.isEmpty(qCode)) {
                stringBuilder.append(" and QCode=?");
                stringList.add(qCode);
            }

            if (!TextUtils.isEmpty(answerType)) {
                stringBuilder.append(" and AnswerType=?");
                stringList.add(answerType);
            }

            if (!TextUtils.isEmpty(version)) {
                stringBuilder.append(" and Version=?");
                stringList.add(version);
            }

            if (!TextUtils.isEmpty(workId)) {
                stringBuilder.append(" and WorkID=?");
                stringList.add(workId);
            }

            String[] mParams = new String[stringList.size()];
            stringList.toArray(mParams);

            // Sorting by Date descending makes the single row read below the most recent attempt.
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), null,
                    stringBuilder.toString().replaceFirst("^ and ", ""),
                    mParams, null, null, "Date desc");
            if(cursor != null){
                if(cursor.getCount() > 0){
                    answerRecord = new AnswerRecord2();
                    // After the getCount check, moveToNext on the fresh cursor lands on row 0, the
                    // newest record.
                    cursor.moveToNext();

                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    // The QTitle column is stored in the record's remark field.
                    answerRecord.setRemark(cursor.getString(cursor.getColumnIndex("QTitle")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));

                    answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));

                    // Three counters are stored under different names: Progress goes to seq,
                    // TopicCount to questionIndex, and FinishTopicCount to scoreValue. Code
                    // reading these fields off AnswerRecord2 must use that mapping.
                    answerRecord.setSeq(cursor.getInt(cursor.getColumnIndex("Progress")));
                    answerRecord.setQuestionIndex(cursor.getInt(cursor.getColumnIndex("TopicCount")));
                    answerRecord.setScoreValue(cursor.getInt(cursor.getColumnIndex("FinishTopicCount")));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return answerRecord;
    }


    /**
     * 根据课本类型获取某题最近一次做题情况
     *
     * @param uCode
     * @param bookType
     */
    public AnswerRecord2 getLatestAnswerRecordByType(String uCode, String bookType) {
        // Returns the newest ANSWER_RECORD_DB_TABLE row for the user and book type, filtering only
        // on the non-empty ones, or null when nothing matches. With both empty, it returns the
        // newest row of the table.
        Cursor cursor = null;
        AnswerRecord2 answerRecord = null;
        try {
            SQLiteDatabase database = DbManager.getInstance().openDatabase();

            StringBuilder stringBuilder = new StringBuilder();
            List<String> stringList = new ArrayList<>();
            if (!TextUtils.isEmpty(uCode)) {
                stringBuilder.append("UCode=?");
                stringList.add(uCode);
            }
            if (!TextUtils.isEmpty(bookType)) {
                stringBuilder.append(" and BookType=?");
                stringList.add(bookType);
            }

            String[] mParams = new String[stringList.size()];
            stringList.toArray(mParams);

            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), null,
                    stringBuilder.toString().replaceFirst("^ and ", ""),
                    mParams, null, null, "Date desc");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    answerRecord = new AnswerRecord2();
                    cursor.moveToNext();
                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    // Field mapping matches getAnswerRecord: QTitle goes to remark, and further
                    // down Progress, TopicCount and FinishTopicCount go to seq, questionIndex and
                    // scoreValue.
                    answerRecord.setRemark(cursor.getString(cursor.getColumnIndex("QTitle")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));

                    answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));

                    answerRecord.setSeq(cursor.getInt(cursor.getColumnIndex("Progress")));
                    answerRecord.setQuestionIndex(cursor.getInt(cursor.getColumnIndex("TopicCount")));
                    answerRecord.setScoreValue(cursor.getInt(cursor.getColumnIndex("FinishTopicCount")));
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
        return answerRecord;
    }

    /**
     * 判断本地是否存在该作业的答题记录
     * @param uCode
     * @param bookCode
     * @param qCode
     * @param answerType
     * @param partId
     * @param specialId
     * @param level
     * @param questionType
     * @param workId
     */
    public boolean hasAnswerRecordByWork(String uCode, String bookCode, String qCode,String answerType,
                                              String partId, String specialId, String level,
                                              String questionType,String workId){
        // True when at least one ANSWER_RECORD_DB_TABLE row matches. The selection is built only
        // from uCode, bookCode, qCode and workId, each added when non-empty, so an empty value
        // there widens the match instead of requiring an empty column.
        boolean result = false;
        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            // After this, an empty workId or qCode is "", which the isEmpty checks below skip, so
            // neither adds a condition.
            if(TextUtils.isEmpty(workId)){
                workId = "";
            }
            if(TextUtils.isEmpty(qCode)){
                qCode = "";
            }
            if(TextUtils.isEmpty(specialId)){}
            if(TextUtils.isEmpty(level)){}
            if(TextUtils.isEmpty(questionType)){}
            if(TextUtils.isEmpty(partId)){}
            StringBuilder stringBuilder = new StringBuilder();

            List<String> stringList = new ArrayList<>();
            if (!TextUtils.isEmpty(uCode)) {
                stringBuilder.append("UCode=?");
                stringList.add(uCode);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                stringBuilder.append(" and BookCode=?");
                stringList.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                stringBuilder.append(" and QCode=?");
                stringList.add(qCode);
            }

            if (!TextUtils.isEmpty(workId)) {
                stringBuilder.append(" and WorkID=?");
                stringList.add(workId);
            }

            String[] mParams = new String[stringList.size()];
            stringList.toArray(mParams);
            // Only AnswerCode is projected, because the result depends on the row count alone.
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"AnswerCode"},
                    stringBuilder.toString().replaceFirst("^ and ", ""), mParams, null, null, null);

            if(cursor != null && cursor.getCount() > 0){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * 获取本地某题某次做题记录的参数
     * @param uCode
     * @param bookCode
     * @param qCode
     * @param answerType
     * @param partId
     * @param specialId
     * @param level
     * @param questionType
     * @param workId
     */
    public String getAnswerInfoByWork(String uCode, String bookCode, String qCode,String answerType,
                                      String partId, String specialId, String level,
                                      String questionType,String workId){
        // Returns AnswerInfo from the first ANSWER_RECORD_DB_TABLE row matching the non-empty
        // filters among uCode, bookCode, qCode and workId, or null when none matches. No ordering
        // is given, so with several matches the row is whichever SQLite returns first.
        Cursor cursor = null;
        String answerInfo = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();

            StringBuilder stringBuilder = new StringBuilder();

            List<String> stringList = new ArrayList<>();
            if (!TextUtils.isEmpty(uCode)) {
                stringBuilder.append("UCode=?");
                stringList.add(uCode);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                stringBuilder.append(" and BookCode=?");
                stringList.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                stringBuilder.append(" and QCode=?");
                stringList.add(qCode);
            }

            if (!TextUtils.isEmpty(workId)) {
                stringBuilder.append(" and WorkID=?");
                stringList.add(workId);
            }

            String[] mParams = new String[stringList.size()];
            stringList.toArray(mParams);
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"AnswerInfo"},
                    stringBuilder.toString().replaceFirst("^ and ", ""), mParams, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                answerInfo = cursor.getString(0);
            }
            ;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return answerInfo;
    }

    /**
     * 获取某题最后一次做题信息
     * @param uCode
     * @param bookCode
     * @param qCode
     * @param answerType
     * @param partId
     * @param specialId
     * @param level
     * @param questionType
     * @param workId
     */
    public AnswerRecord2 getLatestAnswerRecordByWork(String uCode,String bookCode,String qCode,String answerType,
                                                String partId, String specialId, String level,
                                                String questionType, String workId){
        // Like getAnswerRecord but filters on user, book, question and work id, and also fills the
        // homework fields. It returns the newest matching row, or null when nothing matches.
        Cursor cursor = null;
        AnswerRecord2 answerRecord = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            if(TextUtils.isEmpty(workId)){
                workId = "";
            }

            if(TextUtils.isEmpty(qCode)){
                qCode = "";
            }

            StringBuilder stringBuilder = new StringBuilder();

            List<String> stringList = new ArrayList<>();
            if (!TextUtils.isEmpty(uCode)) {
                stringBuilder.append("UCode=?");
                stringList.add(uCode);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                stringBuilder.append(" and BookCode=?");
                stringList.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                stringBuilder.append(" and QCode=?");
                stringList.add(qCode);
            }

            if (!TextUtils.isEmpty(workId)) {
                stringBuilder.append(" and WorkID=?");
                stringList.add(workId);
            }

            String[] mParams = new String[stringList.size()];
            stringList.toArray(mParams);

            // Date descending plus the single moveToNext below means only the latest attempt is
            // read.
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), null,
                    stringBuilder.toString().replaceFirst("^ and ", ""),
                    mParams, null, null, "Date desc");
            if(cursor != null){
                if(cursor.getCount() > 0){
                    answerRecord = new AnswerRecord2();
                    cursor.moveToNext();

                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    answerRecord.setRemark(cursor.getString(cursor.getColumnIndex("QTitle")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));

                    answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));

                    // Progress, TopicCount and FinishTopicCount go to seq, questionIndex and
                    // scoreValue, the same as in getAnswerRecord.
                    answerRecord.setSeq(cursor.getInt(cursor.getColumnIndex("Progress")));
                    answerRecord.setQuestionIndex(cursor.getInt(cursor.getColumnIndex("TopicCount")));
                    answerRecord.setScoreValue(cursor.getInt(cursor.getColumnIndex("FinishTopicCount")));

                    //额外补充作业题的信息
                    answerRecord.setBookId(cursor.getString(cursor.getColumnIndex("PartID")));
                    // With the PartID-to-bookId line above, the homework columns are stored in
                    // differently named fields: SpecialID goes to unitId, Level to bookName, and
                    // QuestionType to bookGrade. Readers of the returned record must use that
                    // mapping.
                    answerRecord.setUnitId(cursor.getString(cursor.getColumnIndex("SpecialID")));
                    answerRecord.setBookName(cursor.getString(cursor.getColumnIndex("Level")));
                    answerRecord.setBookGrade(cursor.getString(cursor.getColumnIndex("QuestionType")));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return answerRecord;
    }

    /**
     * 获取本地某题某次做题记录的进度
     * @param uCode
     * @param qCode
     * @param workId
     * @param answerType
     * @param version
     */
    public int getAnswerProgress(String uCode,String qCode,String workId,String answerType,String version){
        // Uses the same five exact keys as hasAnswerRecordInWork, with an empty workId matched as
        // "". It returns the int Progress of the first matching row, or 0 when none matches or on
        // failure, so 0 also covers "no record".
        Cursor cursor = null;
        int progress = 0;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            if(TextUtils.isEmpty(workId)){
                workId = "";
            }
            StringBuilder stringBuilder = new StringBuilder("UCode=? and QCode=? and AnswerType=? and Version=? and WorkID=?");
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"Progress"},
                    stringBuilder.toString(),
                    new String[]{uCode, qCode, answerType, version, workId}, null, null, null);
            if(cursor != null){
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                    // Index 0 is Progress, the only projected column. This is the same value
                    // getAnswerRecord puts into seq.
                    progress = cursor.getInt(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }
        return progress;
    }

    /**
     * 获取本地保存的答题记录
     * @param uCode
     */
    public List<AnswerRecord2> getAnswerRecordsFromDb(String uCode){
        // Lists every ANSWER_RECORD_DB_TABLE row for the user, newest Date first. The list is
        // empty when there are none.
        List<AnswerRecord2> recordList = new ArrayList<>();

        Cursor cursor = null;
        try{
            SQLiteDatabase database = DbManager.getInstance().openDatabase();
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), null,
                    "UCode=?",
                    new String[]{uCode}, null, null, "Date desc");
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    AnswerRecord2 answerRecord = new AnswerRecord2();

                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));

                    answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));

                    // The WorkType column is stored in answerSource. This is the only method that
                    // reads WorkType.
                    answerRecord.setAnswerSource(cursor.getString(cursor.getColumnIndex("WorkType")));


                    recordList.add(answerRecord);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            DbManager.getInstance().closeDatabase();
        }

        return recordList;
    }


    /***********************以下方法用于本地作业做题相关操作 End*********************************************/
}
