/*
 * Opens the local eng100.db database through one shared SQLiteOpenHelper from getInstance. On a
 * new database, onCreate builds six tables from statements held in fields and in the method. When
 * DB_VERSION exceeds the stored version, onUpgrade drops two tables and makes sure the answer
 * record db table exists. It then adds any columns that older databases lack, checking each one
 * with SchemaUtil.columnExists.
 */
package com.gardavio.eng100.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardavio.eng100.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "eng100.db";
    /**
     * Raising this number makes the next open call onUpgrade; setting it below the stored version
     * makes the open fail.
     */
    private static  final int DB_VERSION =9;
    private static DBHelper dbHelper = null;
    /**
     * Has the same columns as the STUDENT table plus IsPayWord with default '0', and lacks IF NOT
     * EXISTS, so it runs only from onCreate on an empty database.
     */
    private String newTable = "create table " + DBTable.WORD_USER.value() + "(UserCode varchar,Mobile varchar,PassWord varchar,RealName varchar,Gender varchar,Birthday varchar,IsTeacher varchar,ClassCode varchar,DesCode varchar,SchoolCode varchar,Status varchar,ThirdType varchar,OpenCode varchar,LastLoginTime TEXT,Scredits varchar,Amount varchar,IsPayWord varchar default '0',IDCard varchar,HeadPic varchar,SchoolName varchar,Grade varchar,ClassStr varchar,UserType varchar,Team varchar,DeviceCode varchar,IsLock varchar,LockReason varchar,RegTime TEXT)";
    private String ANSWER_RECORD_TABLE_MODLE = "create table " + DBTable.ANSWER_RECORD.value() + "(AnswerCode varchar,QCode varchar,UCode varchar,BookCode varchar,BookType varchar,AnswerType varchar,RightRate varchar,Mark varchar,Star varchar,RightAnswer varchar,UserAnswer varchar,QuestionCode varchar,AnswerDate varchar,AnswerInfo TEXT,Json TEXT,ErrorList varchar,WorkID varchar,Type varchar,Date varchar,IsSync varchar default '0')";
    @Deprecated
    private String ANSWER_RECORD_TABLE_OTHER =
            "create table IF NOT EXISTS " + DBTable.ANSWER_RECORD_TABLE.value() + "(AnswerCode varchar,QCode varchar,UCode varchar,BookCode varchar,BookType varchar,AnswerType varchar,RightRate varchar,Mark varchar,Star varchar,RightAnswer varchar,UserAnswer varchar,QuestionCode varchar,AnswerDate varchar,AnswerInfo TEXT,Json TEXT,ErrorList varchar,Version varchar default '1',ErrorCount INTEGER default 0,WorkID varchar,Type varchar,Date varchar,IsSync varchar)";
    /**
     * Used by both onCreate and onUpgrade; IF NOT EXISTS makes a second run do nothing, and new
     * tables get Progress, TopicCount and FinishTopicCount defaulting to 0.
     */
    private String ANSWER_RECORD_DB_TABLE =
            "create table IF NOT EXISTS " + DBTable.ANSWER_RECORD_DB_TABLE.value() + "(AnswerCode varchar,QCode varchar,QTitle varchar,UCode varchar,BookCode varchar,BookType varchar,AnswerType varchar,RightRate varchar,Mark varchar,Star varchar,RightAnswer varchar,UserAnswer varchar,AnswerDate varchar,AnswerInfo TEXT,AnswerData TEXT,ErrorList varchar,Version varchar default '1',ErrorCount INTEGER default 0,WorkID varchar,Progress INTEGER  default 0,TopicCount INTEGER  default 0,FinishTopicCount INTEGER  default 0,Date varchar)";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * synchronized stops two threads from each building a helper, and only the first call's
     * Context is kept. Building the helper does not open the file; that happens on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public synchronized static DBHelper getInstance(Context context) {

        if (dbHelper == null) {
            dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
        }

        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // List order is creation order; SQLiteOpenHelper runs onCreate in a transaction, so a
        // failing statement throws and rolls back the tables made before it.
        List<String> tableList = new ArrayList<>();

        String USER_TABLE =
                "create table IF NOT EXISTS " + DBTable.STUDENT.value() + "(UserCode varchar,Mobile varchar,PassWord varchar,RealName varchar,Gender varchar,Birthday varchar,IsTeacher varchar,ClassCode varchar,DesCode varchar,SchoolCode varchar,Status varchar,ThirdType varchar,OpenCode varchar,LastLoginTime TEXT,Scredits varchar,Amount varchar,IDCard varchar,HeadPic varchar,SchoolName varchar,Grade varchar,ClassStr varchar,UserType varchar,Team varchar,DeviceCode varchar,IsLock varchar,LockReason varchar,RegTime TEXT)";
        tableList.add(USER_TABLE);

        String LOGIN_TABLE =
                "create table IF NOT EXISTS " + DBTable.LOGIN.value() + "(UserCode varchar,IsTeacher varchar,ThirdType varchar,OpenCode varchar,LastLoginTime TEXT,RegTime TEXT)";
        tableList.add(LOGIN_TABLE);

        // A fresh SAMPLE table already has QuestionData and AudioData, the columns that onUpgrade
        // adds to older ones.
        String SAMPLE =
                "create table IF NOT EXISTS " + DBTable.SAMPLE.value() + "(QCode varchar,UCode varchar,BookCode varchar,BookType varchar,BookTitle varchar,TitleAudio varchar,TitleText varchar,QTitle varchar,Json varchar,QuestionData TEXT,AudioData TEXT,Version varchar,Date TEXT)";
        tableList.add(SAMPLE);

        tableList.add(ANSWER_RECORD_TABLE_OTHER);

        tableList.add(ANSWER_RECORD_DB_TABLE);

        tableList.add(newTable);

        for(String sql : tableList){
            createTable(db,sql);
        }

    }

    private void createTable(SQLiteDatabase db, String sql) {
        LogUtils.i("DBHelper","数据库创建了");
        db.execSQL(sql);
    }

    /**
     * oldVersion and newVersion are ignored, so the same steps run once for any jump, such as 7 to
     * 9. Tables built only in onCreate, such as WORD_USER, are not made here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DBTable.QUESTION_RECORD.value());

        // Drops this table and its rows with no replacement.
        db.execSQL("DROP TABLE IF EXISTS " + DBTable.ANSWER_RECORD.value());
        // Must run before the QTitle and progress checks below, since they alter this table.
        db.execSQL(ANSWER_RECORD_DB_TABLE);

        // Each ALTER is guarded because SQLite rejects a duplicate column; for example, a version
        // 8 database missing only AudioData gets one ALTER, and a rerun adds nothing.
        if(!SchemaUtil.columnExists(db,DBTable.SAMPLE.value(),"QuestionData")){
            db.execSQL("ALTER TABLE "+ DBTable.SAMPLE.value()+" ADD COLUMN QuestionData TEXT");
        }
        if(!SchemaUtil.columnExists(db,DBTable.SAMPLE.value(),"AudioData")){
            db.execSQL("ALTER TABLE "+ DBTable.SAMPLE.value()+" ADD COLUMN AudioData TEXT");
        }

        if(!SchemaUtil.columnExists(db,DBTable.ANSWER_RECORD_DB_TABLE.value(),"QTitle")){
            db.execSQL("ALTER TABLE "+ DBTable.ANSWER_RECORD_DB_TABLE.value()+" ADD COLUMN QTitle varchar");
        }
        //为兼容旧数据库补充缺失的列
        if(!SchemaUtil.columnExists(db,DBTable.ANSWER_RECORD_DB_TABLE.value(),"Progress")){
            // Unlike the create statement, this gives no default, so rows already present get NULL
            // here rather than 0.
            db.execSQL("ALTER TABLE "+ DBTable.ANSWER_RECORD_DB_TABLE.value()+" ADD COLUMN Progress INTEGER");
        }
        if(!SchemaUtil.columnExists(db,DBTable.ANSWER_RECORD_DB_TABLE.value(),"TopicCount")){
            db.execSQL("ALTER TABLE "+ DBTable.ANSWER_RECORD_DB_TABLE.value()+" ADD COLUMN TopicCount INTEGER");
        }
        if(!SchemaUtil.columnExists(db,DBTable.ANSWER_RECORD_DB_TABLE.value(),"FinishTopicCount")){
            db.execSQL("ALTER TABLE "+ DBTable.ANSWER_RECORD_DB_TABLE.value()+" ADD COLUMN FinishTopicCount INTEGER");
        }
    }

}
