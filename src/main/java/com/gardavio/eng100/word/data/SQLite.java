/*
 * Holds the shared names and settings for the word database: file names, the asset path and
 * on-device folder, the password, and the table names that SQLiteManager and queries use.
 */
package com.gardavio.eng100.word.data;

import java.io.File;

/**
 * Sql版本基础类
 */

public class SQLite {
    public static String db_name_en = "wh_word_test.db";
    public static String db_name_unen = "wh_words.db";
    public static String db_name = "Dictionary.db";
    public static String db_zip_name = "Dictionary.wh";// 数据库压缩包

    public static String db_assert_path = "db/".concat(db_name);// assets下的数据库路径
    /**
     * Built from Dir, so the device folder is the app's word root plus "/db/"; SQLiteManager
     * appends db_name to it.
     */
    public static String db_path = Dir.db_dir.concat(File.separator);

    public static String u = "";
    public static String pwd = "";

    public static String db_version = "1.0.001";
    //单词所在表
    public static String wh_word = "D_Word";
    //单词详解表
    public static String wh_word_detail = "D_WordDetail";
    public static String wh_text_word = "D_TextWord";
    //单词论坛
    public static String wh_word_forum = "D_WordForum";
    //专项练习表
    public static String wh_special = "D_Special";
    //专项练习对应的单词
    public static String wh_special_word = "D_SpecialWord";
    //单词测试表
    public static String wh_word_question = "D_WordTest";
    // 数据库版本表
    public static String wh_DB_Version="D_Version";
}
