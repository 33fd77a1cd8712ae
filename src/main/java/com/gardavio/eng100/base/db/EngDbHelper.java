/*
 * Defines the local SQLite schema, version 14, and builds or migrates it through SQLiteOpenHelper.
 * onCreate runs on a new database and creates six tables, most of them with IF NOT EXISTS.
 * onUpgrade ignores the version numbers and runs the same steps for any older version. It drops
 * two tables, creates AnswerRecord if absent, and then adds each column that
 * SchemaUtil.columnExists reports missing. Because the steps repeat on every upgrade, each one
 * must stay safe to run on a database that already has the change.
 */
package com.gardavio.eng100.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardavio.eng100.base.utils.LevelLogger;

import java.util.ArrayList;
import java.util.List;

public class EngDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database the next time it
     * is opened.
     */
    private static final int databaseVersion = 14;
    private final static String databaseName = "eng100.db";
    /**
     * Shared helper built by getInstance; the public constructor can still make other instances.
     */
    private static EngDbHelper instance;

    /**
     * WordUser schema. Unlike the others it has no IF NOT EXISTS, so it relies on onCreate running
     * only for a new database.
     */
    private String createWordUserSql = "create table " + DBTable.WORD_USER.value() + "(UserCode varchar,Mobile varchar,PassWord varchar,RealName varchar,Gender varchar,Birthday varchar,IsTeacher varchar,ClassCode varchar,DesCode varchar,SchoolCode varchar,BookCode varchar,Status varchar,ThirdType varchar,OpenCode varchar,LastLoginTime TEXT,Scredits varchar,Amount varchar,IsPayWord varchar default '0',IDCard varchar,HeadPic varchar,SchoolName varchar,Grade varchar,ClassStr varchar,UserType varchar,Team varchar," +
            "DeviceCode varchar,IsLock varchar,LockReason varchar,RegTime TEXT)";
    private String createAnswerRecordSql = "create table " + DBTable.ANSWER_RECORD.value() + "(AnswerCode varchar,QCode varchar,UCode varchar,BookCode varchar,BookType varchar,AnswerType varchar,RightRate varchar,Mark varchar,Star varchar,RightAnswer varchar,UserAnswer varchar,QuestionCode varchar,AnswerDate varchar,AnswerInfo TEXT,Json TEXT,ErrorList varchar,WorkID varchar,Type varchar,Date varchar,IsSync varchar default '0')";
    /**
     * 答题历史记录表
     */
    @Deprecated
    private String createAnswerRecordTableSql = "create table IF NOT EXISTS " + DBTable.ANSWER_RECORD_TABLE.value() + "(AnswerCode varchar,QCode varchar,UCode varchar,BookCode varchar,BookType varchar,AnswerType varchar,RightRate varchar,Mark varchar,Star varchar,RightAnswer varchar,UserAnswer varchar,QuestionCode varchar,AnswerDate varchar,AnswerInfo TEXT,Json TEXT,ErrorList varchar,Version varchar default '1',ErrorCount INTEGER default 0,WorkID varchar,Type varchar,Date varchar,IsSync varchar)";

    /**
     * Full AnswerRecord layout. A table created from it already has every AnswerRecord column that
     * onUpgrade checks for, so those checks skip their ALTERs.
     */
    private String createAnswerRecordDbSql = "create table IF NOT EXISTS " + DBTable.ANSWER_RECORD_DB_TABLE.value() + "(AnswerCode varchar,QCode varchar,QTitle varchar,UCode varchar,BookCode varchar,BookType varchar,AnswerType varchar,RightRate varchar,Mark varchar,Star varchar,RightAnswer varchar,UserAnswer varchar,AnswerDate varchar,AnswerInfo TEXT,AnswerData TEXT,ErrorList varchar,Version varchar default '1',ErrorCount INTEGER default 0,WorkID varchar,WorkType varchar,Progress INTEGER  default 0,TopicCount INTEGER  default 0,FinishTopicCount INTEGER  default 0,PartID varchar,SpecialID varchar,Level varchar,QuestionType varchar,Date varchar)";

    public EngDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the first caller's context with the fixed name and version; contexts passed later are
     * ignored.
     */
    public static synchronized EngDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new EngDbHelper(context, databaseName, null, databaseVersion);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No statement depends on another, so their order does not matter. The question, Topic,
        // Question_Record and Answer_Record tables are not created here.
        List<String> sqlList = new ArrayList<>();
        // 学生信息表
        sqlList.add("create table IF NOT EXISTS " + DBTable.STUDENT.value() + "(UserCode varchar,Mobile varchar,PassWord varchar,RealName varchar,Gender varchar,Birthday varchar,IsTeacher varchar,ClassCode varchar,DesCode varchar,SchoolCode varchar,Status varchar,ThirdType varchar,OpenCode varchar,LastLoginTime TEXT,Scredits varchar,Amount varchar,IDCard varchar,HeadPic varchar,SchoolName varchar,Grade varchar,ClassStr varchar,UserType varchar,Team varchar,DeviceCode varchar,IsLock varchar,LockReason varchar,RegTime TEXT)");
        // 最近登陆表
        sqlList.add("create table IF NOT EXISTS " + DBTable.LOGIN.value() + "(UserCode varchar,IsTeacher varchar,ThirdType varchar,OpenCode varchar,LastLoginTime TEXT,RegTime TEXT)");
        // 样题库表
        sqlList.add("create table IF NOT EXISTS " + DBTable.SAMPLE.value() + "(QCode varchar,UCode varchar,BookCode varchar,BookType varchar,BookTitle varchar,TitleAudio varchar,TitleText varchar,QTitle varchar,Json varchar,QuestionData TEXT,AudioData TEXT,Version varchar,Date TEXT,PartID varchar,SpecialID varchar,Level varchar,QuestionType varchar)");
        // Although marked deprecated, this statement still runs, so new databases get
        // Answer_Record_Table.
        sqlList.add(createAnswerRecordTableSql);
        sqlList.add(createAnswerRecordDbSql);
        sqlList.add(createWordUserSql);
        //执行建表语句
        for (String sql : sqlList) {
            execCreateSql(db, sql);
        }
    }

    private void execCreateSql(SQLiteDatabase db, String sql) {
        // Logs the same message once per statement, six times per create.
        LevelLogger.info("DBHelper", "数据库创建了");
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both drops discard any rows. IF EXISTS keeps them from failing when a table is absent,
        // as on a repeat upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + DBTable.QUESTION_RECORD.value());
        db.execSQL("DROP TABLE IF EXISTS " + DBTable.ANSWER_RECORD.value());
        // IF NOT EXISTS makes this a no-op when AnswerRecord already exists; the ALTERs below then
        // add the columns an older layout lacks.
        db.execSQL(createAnswerRecordDbSql);

        // SQLite rejects adding a column that already exists, so each ALTER is guarded.
        // columnExists also returns false when its query fails, so these steps rely on the table
        // being present.
        if (!SchemaUtil.columnExists(db, DBTable.SAMPLE.value(), "QuestionData")) {
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN QuestionData TEXT");
        }

        if (!SchemaUtil.columnExists(db, DBTable.SAMPLE.value(), "AudioData")) {
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN AudioData TEXT");
        }

        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "QTitle")) {
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN QTitle varchar");
        }

        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "Progress")) {
            // Added without the default 0 that the create statement has, so rows in an upgraded
            // table hold NULL here unless a value is written. The same holds for TopicCount and
            // FinishTopicCount below.
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN Progress INTEGER");
        }

        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "TopicCount")) {
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN TopicCount INTEGER");
        }

        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "FinishTopicCount")) {
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN FinishTopicCount INTEGER");
        }

        // Example: a Sample table from an older layout that lacks PartID gets the column here; on
        // the next upgrade the check finds it and skips.
        if (!SchemaUtil.columnExists(db, DBTable.SAMPLE.value(), "PartID")) {
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN PartID varchar");
        }

        if (!SchemaUtil.columnExists(db, DBTable.SAMPLE.value(), "SpecialID")) {
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN SpecialID varchar");
        }


        if (!SchemaUtil.columnExists(db, DBTable.SAMPLE.value(), "Level")) {
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN Level varchar");
        }

        if (!SchemaUtil.columnExists(db, DBTable.SAMPLE.value(), "QuestionType")) {
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN QuestionType varchar");
        }

        // 为答题记录添加 PartID 字段
        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "PartID")) {
            // Added columns go at the end of the table, so an upgraded AnswerRecord orders its
            // columns differently from a new one; read them by name.
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN PartID varchar");
        }

        // 为答题记录添加 SpecialID 字段
        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "SpecialID")) {
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN SpecialID varchar");
        }

        // 为答题记录添加 Level 字段
        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "Level")) {
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN Level varchar");
        }

        // 为答题记录添加 QuestionType 字段
        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "QuestionType")) {
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN QuestionType varchar");
        }

        // 为答题记录添加 WorkType 字段
        if (!SchemaUtil.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "WorkType")) {
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN WorkType varchar");
        }

        // 为单词表用户添加 BookCode 字段
        if (!SchemaUtil.columnExists(db, DBTable.WORD_USER.value(), "BookCode")) {
            // WordUser is created only in onCreate, so this step relies on the table existing from
            // an earlier create.
            db.execSQL("ALTER TABLE " + DBTable.WORD_USER.value() + " ADD COLUMN BookCode varchar");
        }
    }
}
