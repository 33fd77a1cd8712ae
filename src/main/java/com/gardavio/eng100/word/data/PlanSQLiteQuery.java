/*
 * Reads word, question, special-topic and book structure data from an SQLCipher database and
 * builds PlanInfo study plans from it. Each method gets a database handle from SQLiteManager, runs
 * one or more queries, copies columns into beans such as Word, WordTest, WordResourceInfo or
 * PlanInfo, then closes its cursors and the handle. The plan builders share a fixed sequence: read
 * the resource row, count the linked words whose Testflag is 0, then fill a PlanInfo with a new
 * UUID, current timestamps, the per-day amount, a rounded-up day count and a remaining count equal
 * to the word count. Methods with a catch print errors and return default values; the others let
 * exceptions reach the caller.
 */
package com.gardavio.eng100.word.data;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.WordTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds no fields. Every method is static and asks SQLiteManager for a database handle on each
 * call, using the application context, so on the normal path no cursor or handle outlives the
 * call.
 */
public class PlanSQLiteQuery {
    /**
     * 查询单词详情
     *
     * @param wordid 当前id
     * @return word 对应的word 不存在则返回的word对象属性为null
     */
    public synchronized static Word queryWord(int wordid) {
        // Created before the query so that a failed lookup still returns a non-null Word; the
        // catch below only prints, and the object keeps whatever setters ran before the failure.
        Word word = new Word();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            c = db.rawQuery("select Word,PartOfSpeech,IsPoint,OutPoint,LvFrequency,LvRead,LvSpeak,"
                    + "LvWrite," + "Chinese,EnAudioFile,EnPhoneticSymbol,UsAudioFile,UsPhoneticSymbol from "
                    + SQLite.wh_word + " where ID=?", new String[]{String.valueOf(wordid)});
            // When no row has this ID, moveToFirst returns false and the next getString throws;
            // the catch turns that into the empty Word the javadoc describes.
            c.moveToFirst();
            word.setWord(c.getString(c.getColumnIndex("Word")));
            word.setPart_Of_Speech(c.getString(c.getColumnIndex("PartOfSpeech")));
            word.setLV_Speak(c.getInt(c.getColumnIndex("LvSpeak")));
            word.setLV_Read(c.getInt(c.getColumnIndex("LvRead")));
            word.setLV_Write(c.getInt(c.getColumnIndex("LvWrite")));
            word.setLV_frequency(c.getInt(c.getColumnIndex("LvFrequency")));
            word.setPoint(c.getInt(c.getColumnIndex("IsPoint")));
            word.setOutPoint(c.getInt(c.getColumnIndex("OutPoint")));
            word.setChinese(c.getString(c.getColumnIndex("Chinese")));
            word.setEn_Phonetic_Symbol(c.getString(c.getColumnIndex("EnPhoneticSymbol")));
            word.setEn_Audio_File(c.getString(c.getColumnIndex("EnAudioFile")));
            word.setUsa_Phonetic_Symbol(c.getString(c.getColumnIndex("UsPhoneticSymbol")));
            word.setUsa_Audio_File(c.getString(c.getColumnIndex("UsAudioFile")));
            // Set after every column read has succeeded, so a failed lookup leaves the ID at
            // whatever the Word constructor gives it.
            word.setId(wordid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database. Each close is guarded by a null check
            // because the failure may have come before either variable was assigned.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return word;
    }

    /**
     * 根据代码生成默认的学习计划
     */
    public static PlanInfo queryDefaultStudyPlan(String uCode, int parentID, int cate) {
        // Returned even if a step throws, since the catch only prints; callers may get a PlanInfo
        // with none or only some of its fields set.
        PlanInfo planInfo = new PlanInfo();
        SQLiteDatabase db = null;
        Cursor c = null;
        Cursor cb = null;
        Cursor counts = null;
        try {
            db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            // First level: children of parentID ordered by SortNum. The first one becomes the
            // plan's parent and supplies its ID, Cate and Name.
            c = db.query(SQLite.wh_word_forum, new String[]{"ID", "Cate", "Name"}, "ParentID=?",
                    new String[]{String.valueOf(parentID)}, null, null, "SortNum");
            c.moveToFirst();
            int parentid = c.getInt(c.getColumnIndex("ID"));
            int parentcate = c.getInt(c.getColumnIndex("Cate"));
            String parentname = c.getString(c.getColumnIndex("Name"));

            // Second level: children of that first child, again ordered by SortNum; the first of
            // them is the unit the plan covers. For example, parentID 5 whose first child is 12,
            // whose first child is 40, gives ParentID 12 and ResourceID 40.
            cb = db.query(SQLite.wh_word_forum, new String[]{"ID", "Cate", "Name"}, "ParentID=?",
                    new String[]{String.valueOf(parentid)}, null, null, "SortNum");
            cb.moveToFirst();
            // The column indexes are taken from cursor c, not cb; they line up because both
            // queries project the same three columns in the same order.
            int id = cb.getInt(c.getColumnIndex("ID"));
            int unitCate = cb.getInt(c.getColumnIndex("Cate"));
            String name = cb.getString(c.getColumnIndex("Name"));
            // 获取各分册下的单词数
            String wordCountSQL = "select count(wt.WordID) from " + SQLite.wh_text_word + " AS wt"
                    + " LEFT JOIN " + SQLite.wh_word
                    + " as w on wt.WordID=w.ID where UnitID=? AND Testflag==0";
            counts = db.rawQuery(wordCountSQL, new String[]{String.valueOf(id)});
            counts.moveToFirst();
            int wordCount = counts.getInt(0);
            //2.生成学习计划
            planInfo.setID(AppUtils.getUUID());
            planInfo.setParentName(parentname);
            planInfo.setParentID(parentid);
            planInfo.setResourceID(id);// id

            planInfo.setCreateDate(DateTimeHelper.currentDateTime());
            planInfo.setModifyDate(DateTimeHelper.currentDateTime());
            planInfo.setCate(unitCate);// Cate
            planInfo.setPlanName(name);// name
            planInfo.setIsTop(WordUtils.WORD_TOP);
            planInfo.setWordCount(wordCount);
            planInfo.setEveryNum(Properties.default_plan_study_word_count);
            // 计算总天数
            int day = wordCount % Properties.default_plan_study_word_count;
            int fullDays = wordCount / Properties.default_plan_study_word_count;
            if (day > 0) {
                planInfo.setDayNum(fullDays + 1);
            } else {
                planInfo.setDayNum(fullDays);
            }
            planInfo.setFinishDay(0);
            // The cate argument goes into Type, while Cate holds the unit row's own Cate.
            planInfo.setType(cate);// 学习计划
            planInfo.setRemainNum(wordCount);// 第一次添加计划RemainNum与WordCount相等
            planInfo.setUCode(uCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursors are closed first, then the database; any of them may still be null if an
            // earlier step threw.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (cb != null && !cb.isClosed()) {
                cb.close();
            }
            if (counts != null && !counts.isClosed()) {
                counts.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return planInfo;
    }

    /**
     * 获取词书的分册名称
     *
     * @param unitid 分册id
     * @return
     */
    public static String queryBookParentName(int unitid) {
        // Stays "" when the row is missing or the query throws; a row whose ParentName is NULL
        // yields null instead.
        String parentname = "";
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            // Reads the ParentName column stored on the unit's own row rather than joining to the
            // parent row.
            c = db.query(SQLite.wh_word_forum, new String[]{"ParentName"}, "ID=?",
                    new String[]{String.valueOf(unitid)}, null, null, null);
            c.moveToFirst();
            parentname = c.getString(c.getColumnIndex("ParentName"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return parentname;
    }

    /**
     * 根据词书id查询单词数
     *
     * @param bookid 词书id
     * @return
     */
    public static int queryBookWordCount(int bookid) {
        // Stays 0 on any failure, so an error and an empty book look the same to the caller.
        int wordCount = 0;
        SQLiteDatabase db = null;
        Cursor counts = null;
        try {
            db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            // 获取各分册下的单词数
            String wordCountSQL = "select count(wt.WordID) from " + SQLite.wh_text_word + " AS wt"
                    + " LEFT JOIN " + SQLite.wh_word
                    + " as w on wt.WordID=w.ID where BookID=? AND Testflag==0";
            counts = db.rawQuery(wordCountSQL, new String[]{String.valueOf(bookid)});
            counts.moveToFirst();
            wordCount = counts.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (counts != null && !counts.isClosed()) {
                counts.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return wordCount;
    }

    /**
     * 为单词书创建默认的单元计划
     * 选择第一个单元
     *
     * @param uCode
     * @param bookid 词书id
     * @param cate
     * @return
     */
    public static PlanInfo createBookDefaultUnitPlan(String uCode, int bookid, int cate) {
        // Takes the book's first child by SortNum as the unit. An empty book or a failed query
        // throws to the caller.
        PlanInfo planInfo = new PlanInfo();
        // The database is obtained outside the try, so the finally can close it without a null
        // check.
        SQLiteManager manager = SQLiteManager.getManager(AndroidUtils.getAppContext());
        SQLiteDatabase db = manager.getSqLiteDatabase();
        Cursor c = null;
        Cursor counts = null;
        // Declared before the try and assigned only inside it. Since there is no catch, reaching
        // the code after finally means every one of them was set, which satisfies Java's
        // definite-assignment rule.
        int id;
        int unitCate;
        String parentname;
        String name;
        int wordCount;
        try {
            c = db.query(SQLite.wh_word_forum, new String[]{"ID", "Cate", "Name", "ParentName"},
                    "ParentID=?", new String[]{String.valueOf(bookid)}, null, null, "SortNum");
            c.moveToFirst();
            id = c.getInt(c.getColumnIndex("ID"));
            unitCate = c.getInt(c.getColumnIndex("Cate"));
            // ParentName is read from the unit row itself, while ParentID below is set from the
            // bookid argument.
            parentname = c.getString(c.getColumnIndex("ParentName"));
            name = c.getString(c.getColumnIndex("Name"));
            // 获取各分册下的单词数
            String wordCountSQL = "select count(wt.WordID) from " + SQLite.wh_text_word + " AS wt"
                    + " LEFT JOIN " + SQLite.wh_word
                    + " as w on wt.WordID=w.ID where UnitID=? AND Testflag==0";
            // Counts the words of the first unit only, keyed by its UnitID, not the whole book.
            counts = db.rawQuery(wordCountSQL, new String[]{String.valueOf(id)});
            counts.moveToFirst();
            wordCount = counts.getInt(0);
        } finally {
            // Each cursor is closed once if it was created; db.close runs on every exit, including
            // when an exception propagates.
            if (c != null) {
                c.close();
            }
            if (counts != null) {
                counts.close();
            }
            db.close();
        }
        //2.生成学习计划

        planInfo.setID(AppUtils.getUUID());
        planInfo.setParentName(parentname);
        planInfo.setParentID(bookid);
        planInfo.setResourceID(id);// id

        planInfo.setCreateDate(DateTimeHelper.currentDateTime());
        planInfo.setModifyDate(DateTimeHelper.currentDateTime());
        planInfo.setCate(unitCate);// Cate
        planInfo.setPlanName(name);// name
        planInfo.setIsTop(WordUtils.WORD_TOP);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(Properties.default_plan_study_word_count);
        // 计算总天数
        int day = wordCount % Properties.default_plan_study_word_count;
        int fullDays = wordCount / Properties.default_plan_study_word_count;
        if (day > 0) {
            planInfo.setDayNum(fullDays + 1);
        } else {
            planInfo.setDayNum(fullDays);
        }
        planInfo.setFinishDay(0);
        planInfo.setType(cate);// 学习计划
        planInfo.setRemainNum(wordCount);
        planInfo.setUCode(uCode);
        return planInfo;
    }

    /**
     * 为点击后单元选择计划
     *
     * @param uCode  用户代码
     * @param unitid 分册/单元 id
     * @param cate
     * @return
     */
    public static PlanInfo createBookUnitPlan(String uCode, int unitid, int cate) {
        // Has no catch or finally, so an unknown unitid makes the column reads after moveToFirst
        // throw straight to the caller.
        PlanInfo planInfo = new PlanInfo();
        SQLiteManager manager = SQLiteManager.getManager(AndroidUtils.getAppContext());
        SQLiteDatabase db = manager.getSqLiteDatabase();
        // The unit's own row supplies its parent's ID and name, its Cate and its Name.
        Cursor c = db.query(SQLite.wh_word_forum, new String[]{"ParentID", "ParentName", "Cate",
                "Name"}, "ID=?", new String[]{String.valueOf(unitid)}, null, null, "SortNum");
        c.moveToFirst();
        int parentid = c.getInt(c.getColumnIndex("ParentID"));
        String parentname = c.getString(c.getColumnIndex("ParentName"));
        int unitCate = c.getInt(c.getColumnIndex("Cate"));
        String name = c.getString(c.getColumnIndex("Name"));
        // 获取各分册下的单词数
        String wordCountSQL = "select count(wt.WordID) from " + SQLite.wh_text_word + " AS wt"
                + " LEFT JOIN " + SQLite.wh_word
                + " as w on wt.WordID=w.ID where UnitID=? AND w.Testflag==0";
        Cursor counts = db.rawQuery(wordCountSQL, new String[]{String.valueOf(unitid)});
        counts.moveToFirst();
        int wordCount = counts.getInt(0);
        // Both cursors are closed before the database they were read from.
        c.close();
        counts.close();
        db.close();
        //2.生成学习计划

        planInfo.setID(AppUtils.getUUID());
        planInfo.setParentName(parentname);
        planInfo.setParentID(parentid);
        // ResourceID is the selected unit itself, while ParentID comes from that unit's row.
        planInfo.setResourceID(unitid);// id

        planInfo.setCreateDate(DateTimeHelper.currentDateTime());
        planInfo.setModifyDate(DateTimeHelper.currentDateTime());
        planInfo.setCate(unitCate);// Cate
        planInfo.setPlanName(name);// name
        planInfo.setIsTop(WordUtils.WORD_TOP);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(Properties.default_plan_study_word_count);
        // 计算总天数
        int day = wordCount % Properties.default_plan_study_word_count;
        int fullDays = wordCount / Properties.default_plan_study_word_count;
        if (day > 0) {
            planInfo.setDayNum(fullDays + 1);
        } else {
            planInfo.setDayNum(fullDays);
        }
        planInfo.setFinishDay(0);
        planInfo.setType(cate);// 学习计划
        planInfo.setRemainNum(wordCount);
        planInfo.setUCode(uCode);
        return planInfo;
    }

    /**
     * 为词书、分册创建学习计划
     * 选择词书或者分册的时候调用
     *
     * @param uCode  用户代码
     * @param unitid 分册/单元 id
     * @param cate
     * @return
     */
    public static PlanInfo createBookPlan(String uCode, int unitid, int cate) {
        // Follows the same steps as createBookUnitPlan. The only difference is the word count,
        // which matches the given ID against wt.BookID and so counts every word linked to that
        // book or volume rather than to one unit.
        PlanInfo planInfo = new PlanInfo();
        SQLiteManager manager = SQLiteManager.getManager(AndroidUtils.getAppContext());
        SQLiteDatabase db = manager.getSqLiteDatabase();
        Cursor c = db.query(SQLite.wh_word_forum, new String[]{"ParentID", "ParentName", "Cate",
                "Name"}, "ID=?", new String[]{String.valueOf(unitid)}, null, null, "SortNum");
        c.moveToFirst();
        int parentid = c.getInt(c.getColumnIndex("ParentID"));
        String parentname = c.getString(c.getColumnIndex("ParentName"));
        int unitCate = c.getInt(c.getColumnIndex("Cate"));
        String name = c.getString(c.getColumnIndex("Name"));
        // 获取各分册下的单词数
        String wordCountSQL = "select count(wt.WordID) from " + SQLite.wh_text_word + " AS wt"
                + " LEFT JOIN " + SQLite.wh_word
                + " as w on wt.WordID=w.ID where wt.BookID=? AND w.Testflag==0";
        // The same ID is used as the forum row key above and as the BookID in the link table, so
        // it has to identify both.
        Cursor counts = db.rawQuery(wordCountSQL, new String[]{String.valueOf(unitid)});
        counts.moveToFirst();
        int wordCount = counts.getInt(0);
        c.close();
        counts.close();
        db.close();
        //2.生成学习计划

        planInfo.setID(AppUtils.getUUID());
        planInfo.setParentName(parentname);
        planInfo.setParentID(parentid);
        // ResourceID is the argument itself, whichever level of the forum tree it belongs to.
        planInfo.setResourceID(unitid);// id

        planInfo.setCreateDate(DateTimeHelper.currentDateTime());
        planInfo.setModifyDate(DateTimeHelper.currentDateTime());
        planInfo.setCate(unitCate);// Cate
        planInfo.setPlanName(name);// name
        planInfo.setIsTop(WordUtils.WORD_TOP);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(Properties.default_plan_study_word_count);
        // 计算总天数
        int day = wordCount % Properties.default_plan_study_word_count;
        int fullDays = wordCount / Properties.default_plan_study_word_count;
        if (day > 0) {
            planInfo.setDayNum(fullDays + 1);
        } else {
            planInfo.setDayNum(fullDays);
        }
        planInfo.setFinishDay(0);
        planInfo.setType(cate);// 学习计划
        planInfo.setRemainNum(wordCount);
        planInfo.setUCode(uCode);
        return planInfo;
    }

    /**
     * 为字母创建学习计划
     */
    public static PlanInfo createLetterPlan(String uCode, String letter, int book, int cate) {
        // Builds a plan for all words starting with a letter, independent of any book or unit in
        // the forum table.
        PlanInfo info = new PlanInfo();
        SQLiteManager manager = SQLiteManager.getManager(AndroidUtils.getAppContext());
        SQLiteDatabase db = manager.getSqLiteDatabase();
        // The LIKE pattern is the lowercased letter followed by "%", so "B" becomes "b%"; the
        // letter must not be null. The count runs over the whole word table and keeps only rows
        // with Testflag 0.
        Cursor counts = db.rawQuery("select count(ID) from " + SQLite.wh_word + " where Word like ?"
                + " AND Testflag==0", new String[]{letter.toLowerCase() + "%"});
        counts.moveToFirst();
        int wordcount = counts.getInt(0);
        counts.close();
        db.close();
        //生成学习计划

        info.setID(AppUtils.getUUID());
        // Fixed parent label "字母" and ParentID 0, since a letter plan has no forum parent row.
        info.setParentName("字母");
        info.setParentID(0);
        // The book argument is stored only as BookVersion; it does not narrow the count above.
        info.setBookVersion(book);
        // ResourceID is derived from the letter through WordUtils rather than read from a table
        // row.
        info.setResourceID(WordUtils.getResourceID(letter));
        info.setType(cate);
        info.setPlanName(letter);
        info.setWordCount(wordcount);
        info.setEveryNum(Properties.default_plan_study_word_count);
        int day = wordcount % Properties.default_plan_study_word_count;
        int fullDays = wordcount / Properties.default_plan_study_word_count;
        if (day > 0) {
            info.setDayNum(fullDays + 1);
        } else {
            info.setDayNum(fullDays);
        }
        info.setCreateDate(DateTimeHelper.currentDateTime());
        info.setModifyDate(DateTimeHelper.currentDateTime());
        // Cate is always CATE_LETTER here, while the cate argument goes into Type.
        info.setCate(WordUtils.CATE_LETTER);
        info.setFinishDay(0);
        info.setIsTop(WordUtils.WORD_TOP);
        info.setRemainNum(wordcount);
        info.setUCode(uCode);
        return info;
    }

    /**
     * 查询计划单词
     *
     * @param sql
     * @param param
     * @return
     */
    public static List<Integer> queryPlanWord(String sql, String[] param) {
        // Runs caller-supplied SQL with its bind arguments. Only the first column of each row is
        // read, as an int, so the query has to select the word ID first.
        SQLiteManager manager = SQLiteManager.getManager(AndroidUtils.getAppContext());
        SQLiteDatabase db = manager.getSqLiteDatabase();
        Cursor cursor = db.rawQuery(sql, param);
        List<Integer> wordids = new ArrayList<Integer>();
        // moveToNext from the initial position visits every row in order; an empty result gives an
        // empty list. There is no try block, so query errors reach the caller.
        while (cursor.moveToNext()) {
            int wordid = cursor.getInt(0);
            wordids.add(wordid);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return wordids;
    }

    /**
     * 查询单词试题
     *
     * @param wordid
     * @return
     */
    public synchronized static WordTest queryWordTest(int wordid) {
        // Shares the class lock with queryWord and the two-argument overload, so these three calls
        // never run at the same time; the other methods are not synchronized.
        WordTest word = new WordTest();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            // ORDER BY random() with limit 1 picks one of the word's questions at random; DESC
            // does not change that. Repeated calls may return different questions.
            String sql = "select wt.ID,wt.QuestionType,wt.Subject,wt.Answer,wt.ItemA,wt.ItemB,wt.ItemC,wt.ItemD,"
                    + "wt.HighLight,wt.SpellWord,wt.WordInfo,w.Word,w.Chinese,w.PartOfSpeech,w.EnAudioFile,"
                    + "w.EnPhoneticSymbol,w.UsAudioFile,w.UsPhoneticSymbol "
                    + "from "
                    + SQLite.wh_word_question
                    + " AS wt LEFT JOIN "
                    + SQLite.wh_word + " as w on wt.WordID=w.ID where wt.WordID=? ORDER BY random() "
                    + "DESC limit 1";
            c = db.rawQuery(sql, new String[]{String.valueOf(wordid)});
            // A word with no questions throws on the first column read; the catch prints it and an
            // empty WordTest is returned.
            c.moveToFirst();
            int id = c.getInt(c.getColumnIndex("ID"));
            int questiontype = c.getInt(c.getColumnIndex("QuestionType"));
            String subject = c.getString(c.getColumnIndex("Subject"));
            String answer = c.getString(c.getColumnIndex("Answer"));
            String itemA = c.getString(c.getColumnIndex("ItemA"));
            String itemB = c.getString(c.getColumnIndex("ItemB"));
            String itemC = c.getString(c.getColumnIndex("ItemC"));
            String itemD = c.getString(c.getColumnIndex("ItemD"));
            String highlight = c.getString(c.getColumnIndex("HighLight"));
            String spellWord = c.getString(c.getColumnIndex("SpellWord"));
            String wordInfo = c.getString(c.getColumnIndex("WordInfo"));

            // Word text, part of speech, audio files, phonetic symbols and the meaning are taken
            // from the question's WordInfo JSON, not from the joined w columns; a key absent from
            // the map gives null for that field.
            Map<String, String> map = JsonHelper.jsonToMap(wordInfo);
            String wordText = map.get("Word");
            String PartOfSpeech = map.get("PartOfSpeech");
            String EnAudioFile = map.get("EnAudioFile");
            String EnPhoneticSymbol = map.get("EnPhoneticSymbol");
            String UsAudioFile = map.get("UsAudioFile");
            String UsPhoneticSymbol = map.get("UsPhoneticSymbol");
            String Chinese = map.get("Chinese");

            // ID is the question's own row ID, while WordID repeats the argument.
            word.setID(id);
            word.setWordID(wordid);
            word.setQuestions(questiontype);
            word.setSubject(subject);
            word.setAnswer(answer);
            word.setAnswerA(itemA);
            word.setAnswerB(itemB);
            word.setAnswerC(itemC);
            word.setAnswerD(itemD);
            word.setHighLight(highlight);
            word.setSpellWord(spellWord);
            word.setWord(wordText);
            word.setChinese(Chinese);
            word.setPart_Of_Speech(PartOfSpeech);
            word.setEn_Phonetic_Symbol(EnPhoneticSymbol);
            word.setEn_Audio_File(EnAudioFile);
            word.setUsa_Phonetic_Symbol(UsPhoneticSymbol);
            word.setUsa_Audio_File(UsAudioFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return word;
    }

    /**
     * 获取单词答案
     */
    public synchronized static WordTest queryWordTest(int wordID, int ID) {
        WordTest word;
        // Fetches one known question by its ID. The wordID argument is not used in the query; it
        // is only copied into the result.
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        String sql = "select wt.QuestionType,wt.Subject,wt.Answer,wt.ItemA,wt.ItemB,wt.ItemC,wt.ItemD,"
                + "wt.HighLight,wt.SpellWord,w.Word,w.Chinese,w.PartOfSpeech,w.EnAudioFile,w.EnPhoneticSymbol,"
                + "w.UsAudioFile,w.UsPhoneticSymbol from "
                + SQLite.wh_word_question + " as wt LEFT join " + SQLite.wh_word
                + " as w on wt.WordID=w.ID where wt.ID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ID)});
        cursor.moveToFirst();
        // Unlike the one-argument overload, the word fields here come from the joined w columns.
        // With the LEFT JOIN, a question whose word row is missing gives null for all of them.
        int questiontype = cursor.getInt(cursor.getColumnIndex("QuestionType"));
        String subject = cursor.getString(cursor.getColumnIndex("Subject"));
        String answer = cursor.getString(cursor.getColumnIndex("Answer"));
        String itemA = cursor.getString(cursor.getColumnIndex("ItemA"));
        String itemB = cursor.getString(cursor.getColumnIndex("ItemB"));
        String itemC = cursor.getString(cursor.getColumnIndex("ItemC"));
        String itemD = cursor.getString(cursor.getColumnIndex("ItemD"));
        String highlight = cursor.getString(cursor.getColumnIndex("HighLight"));
        String spellWord = cursor.getString(cursor.getColumnIndex("SpellWord"));

        String wordText = cursor.getString(cursor.getColumnIndex("Word"));
        String Chinese = cursor.getString(cursor.getColumnIndex("Chinese"));
        String PartOfSpeech = cursor.getString(cursor.getColumnIndex("PartOfSpeech"));
        String EnPhoneticSymbol = cursor.getString(cursor.getColumnIndex("EnPhoneticSymbol"));
        String EnAudioFile = cursor.getString(cursor.getColumnIndex("EnAudioFile"));
        String UsPhoneticSymbol = cursor.getString(cursor.getColumnIndex("UsPhoneticSymbol"));
        String UsAudioFile = cursor.getString(cursor.getColumnIndex("UsAudioFile"));
        word = new WordTest();
        word.setID(ID);
        word.setWordID(wordID);
        word.setQuestions(questiontype);
        word.setSubject(subject);
        word.setAnswer(answer);
        word.setAnswerA(itemA);
        word.setAnswerB(itemB);
        word.setAnswerC(itemC);
        word.setAnswerD(itemD);
        word.setHighLight(highlight);
        word.setSpellWord(spellWord);
        word.setWord(wordText);
        word.setChinese(Chinese);
        word.setPart_Of_Speech(PartOfSpeech);
        word.setEn_Phonetic_Symbol(EnPhoneticSymbol);
        word.setEn_Audio_File(EnAudioFile);
        word.setUsa_Phonetic_Symbol(UsPhoneticSymbol);
        word.setUsa_Audio_File(UsAudioFile);
        // Reached only on the normal path; an unknown ID makes the reads above throw to the
        // caller.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return word;
    }

    /**
     * 查询派生词
     *
     * @param word
     * @return
     */
    public static List<Word> queryDerivativeWord(String word) {
        // Exact match on Word, so every row sharing the spelling is returned, for example one per
        // part of speech. The list is empty when nothing matches.
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        List<Word> derivative = new ArrayList<Word>();
        Cursor c = db.rawQuery("select ID,Word,Chinese,PartOfSpeech,EnPhoneticSymbol,UsPhoneticSymbol "
                + "from " + SQLite.wh_word + " where Word=?", new String[]{word});
        while (c.moveToNext()) {
            Word item = new Word();

            int ID = c.getInt(c.getColumnIndex("ID"));
            String Word = c.getString(c.getColumnIndex("Word"));
            String Chinese = c.getString(c.getColumnIndex("Chinese"));
            String PartOfSpeech = c.getString(c.getColumnIndex("PartOfSpeech"));
            String EnPhoneticSymbol = c.getString(c.getColumnIndex("EnPhoneticSymbol"));
            String UsPhoneticSymbol = c.getString(c.getColumnIndex("UsPhoneticSymbol"));

            item.setId(ID);
            item.setWord(Word);
            item.setChinese(Chinese);
            item.setPart_Of_Speech(PartOfSpeech);
            item.setEn_Phonetic_Symbol(EnPhoneticSymbol);
            // Only ID, text, meaning, part of speech and both phonetic symbols are set; audio
            // files and levels stay unset.
            item.setUsa_Phonetic_Symbol(UsPhoneticSymbol);
            derivative.add(item);
        }
        if (!c.isClosed()) {
            c.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return derivative;
    }

    /**
     * 查询其他词性
     *
     * @param word
     * @return
     */
    public static List<Word> queryOtherWordPart(String word) {
        // Same query shape as queryDerivativeWord without the phonetic columns. Rows for the
        // searched spelling itself are part of the result, not filtered out.
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        List<Word> otherpart = new ArrayList<Word>();
        Cursor c = db.rawQuery("select ID,Word,Chinese,PartOfSpeech from " + SQLite.wh_word
                + " where Word=?", new String[]{word});
        while (c.moveToNext()) {
            Word item = new Word();
            int ID = c.getInt(c.getColumnIndex("ID"));
            String Word = c.getString(c.getColumnIndex("Word"));
            String Chinese = c.getString(c.getColumnIndex("Chinese"));
            String PartOfSpeech = c.getString(c.getColumnIndex("PartOfSpeech"));

            item.setId(ID);
            item.setWord(Word);
            item.setChinese(Chinese);
            item.setPart_Of_Speech(PartOfSpeech);
            otherpart.add(item);
        }
        if (!c.isClosed()) {
            c.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return otherpart;
    }

    /**
     * 查询专题练习中的单词
     *
     * @param specialID
     * @return
     */
    public static List<Word> querySpecialWords(int specialID) {
        // Returns the words of one special topic in the link table's sortnum order. Link rows
        // whose WordID has no word row, or whose word has a non-zero Testflag, are dropped by the
        // WHERE test.
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        List<Word> words = new ArrayList<Word>();
        String sql = "select wt.wordid,w.ID,w.word,w.Chinese,w.PartOfSpeech,"
                + "w.EnAudioFile,w.EnPhoneticSymbol,w.IsPoint,w.LvFrequency,w.OutPoint,w.UsAudioFile,"
                + "w.UsPhoneticSymbol,w.LvRead,w.LvSpeak,w.LvWrite,w.Rate,w.ReplaceID,w.Version from " + SQLite.wh_special_word
                + " as wt left join " + SQLite.wh_word
                + " as w on wt.wordid=w.ID where wt.specialid=? and w.Testflag==0 order by wt.sortnum asc";//已按数据库固定顺序
        // specialID + "" turns the int into its bind string, the same as String.valueOf would.
        Cursor c = db.rawQuery(sql, new String[]{specialID + ""});
        while (c.moveToNext()) {
            Word word = new Word();

            word.setId(c.getInt(c.getColumnIndex("ID")));
            word.setWord(c.getString(c.getColumnIndex("Word")));
            word.setPart_Of_Speech(c.getString(c.getColumnIndex("PartOfSpeech")));
            word.setLV_Speak(c.getInt(c.getColumnIndex("LvSpeak")));
            word.setLV_Read(c.getInt(c.getColumnIndex("LvRead")));
            word.setLV_Write(c.getInt(c.getColumnIndex("LvWrite")));
            word.setLV_frequency(c.getInt(c.getColumnIndex("LvFrequency")));
            word.setPoint(c.getInt(c.getColumnIndex("IsPoint")));
            word.setOutPoint(c.getInt(c.getColumnIndex("OutPoint")));
            word.setChinese(c.getString(c.getColumnIndex("Chinese")));
            word.setEn_Phonetic_Symbol(c.getString(c.getColumnIndex("EnPhoneticSymbol")));
            word.setEn_Audio_File(c.getString(c.getColumnIndex("EnAudioFile")));
            word.setUsa_Phonetic_Symbol(c.getString(c.getColumnIndex("UsPhoneticSymbol")));
            word.setUsa_Audio_File(c.getString(c.getColumnIndex("UsAudioFile")));
            // ReplaceID, Rate and Version are loaded here, unlike in queryWord.
            word.setReplace_ID(c.getInt(c.getColumnIndex("ReplaceID")));
            word.setRate(c.getInt(c.getColumnIndex("Rate")));
            word.setVersion(c.getString(c.getColumnIndex("Version")));
            words.add(word);
        }
        if (!c.isClosed()) {
            c.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return words;
    }

    /*
    	查询专题资源
	 */
    public static List<WordResourceInfo> getSpecialResource() {
        // Lists every special topic ordered by SortNum, tags each with CATE_SPECIAL, and runs one
        // count query per topic on the same open database.
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        List<WordResourceInfo> words = new ArrayList<>();
        Cursor c = db.rawQuery("select ID,ParentID,ParentTitle,SpecialTitle from " + SQLite.wh_special +
                " order by SortNum asc", null);
        while (c.moveToNext()) {
            WordResourceInfo info = new WordResourceInfo();
            info.setCate(WordUtils.CATE_SPECIAL);
            info.setID(c.getInt(c.getColumnIndex("ID")));
            info.setName(c.getString(c.getColumnIndex("SpecialTitle")));
            info.setParentID(c.getInt(c.getColumnIndex("ParentID")));
            info.setParentName(c.getString(c.getColumnIndex("ParentTitle")));
            //get word count
            Cursor counts = db.rawQuery("select count(wt.WordID) from " +
                    SQLite.wh_special_word + " AS wt" +
                    " LEFT JOIN " + SQLite.wh_word + " as w on wt.WordID=w.ID " +
                    "where wt.SpecialID=? and w.Testflag==0", new String[]{info.getID() + ""});
            counts.moveToFirst();
            int wordCount = counts.getInt(0);
            info.setWordCount(wordCount);
            if (!counts.isClosed()) counts.close();
            words.add(info);
        }
        // The topic cursor is closed only after the loop has finished with every row.
        if (c != null && !c.isClosed()) c.close();
        if (db != null && db.isOpen()) db.close();
        return words;
    }

    /**
     * 专题练习创建计划
     *
     * @param uCode
     * @param specialID
     * @param cate
     * @return
     */
    public static PlanInfo createSpecailPlan(String uCode, int specialID, int cate) {
        // Same flow as the book plan builders, but it reads the special table, whose name columns
        // are ParentTitle and SpecialTitle.
        PlanInfo planInfo = new PlanInfo();
        SQLiteManager manager = SQLiteManager.getManager(AndroidUtils.getAppContext());
        SQLiteDatabase db = manager.getSqLiteDatabase();
        Cursor c = db.query(SQLite.wh_special, new String[]{"ParentID", "ParentTitle", "SpecialTitle"},
                "ID=?", new String[]{String.valueOf(specialID)}, null, null, "SortNum");
        c.moveToFirst();
        int parentid = c.getInt(c.getColumnIndex("ParentID"));
        String parentname = c.getString(c.getColumnIndex("ParentTitle"));
        String specialname = c.getString(c.getColumnIndex("SpecialTitle"));
        // 获取专题下的单词数
        String wordCountSQL = "select count(wt.WordID) from " + SQLite.wh_special_word + " AS wt"
                + " LEFT JOIN " + SQLite.wh_word
                + " as w on wt.WordID=w.ID where wt.specialID=? AND w.Testflag==0";
        Cursor counts = db.rawQuery(wordCountSQL, new String[]{String.valueOf(specialID)});
        counts.moveToFirst();
        int wordCount = counts.getInt(0);
        c.close();
        counts.close();
        db.close();
        //2.生成学习计划

        planInfo.setID(AppUtils.getUUID());
        planInfo.setParentName(parentname);
        planInfo.setParentID(parentid);
        planInfo.setResourceID(specialID);// id

        planInfo.setCreateDate(DateTimeHelper.currentDateTime());
        planInfo.setModifyDate(DateTimeHelper.currentDateTime());
        // Cate is fixed to CATE_SPECIAL; the cate argument only sets Type.
        planInfo.setCate(WordUtils.CATE_SPECIAL);// Cate
        planInfo.setPlanName(specialname);// name
        planInfo.setIsTop(WordUtils.WORD_TOP);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(Properties.default_plan_study_word_count);
        // 计算总天数
        int day = wordCount % Properties.default_plan_study_word_count;
        int fullDays = wordCount / Properties.default_plan_study_word_count;
        if (day > 0) {
            planInfo.setDayNum(fullDays + 1);
        } else {
            planInfo.setDayNum(fullDays);
        }
        planInfo.setFinishDay(0);
        planInfo.setType(cate);// 学习计划
        planInfo.setRemainNum(wordCount);
        planInfo.setUCode(uCode);
        return planInfo;
    }

    /**
     * 查询单词所在的单元名(例句需要用到)
     *
     * @param wordId
     * @param parentID
     * @return
     */
    public static String queryWordBookUnitSampleName(int wordId, int parentID) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String SampleName = "";
        try {
            db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            // If the handle comes back null or closed, the query is skipped and "" is returned
            // without an error.
            if (db != null && db.isOpen()) {
                // Joins the word's link rows to their unit rows and returns the unit's Simple
                // column as SampleName. Only links whose BookID is a child of parentID, or whose
                // BookID is NULL, qualify.
                String sql = "select wf.Simple as SampleName from " +
                        SQLite.wh_text_word + " as t left outer join " +
                        SQLite.wh_word_forum + " as wf " +
                        "on t.UnitID=wf.ID where t.WordID=? and (" +
                        "t.BookID in (select ID from " + SQLite.wh_word_forum + " where ParentID=?) or t.BookID is null)";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(wordId), String.valueOf(parentID)});
                // When several units qualify, the first row the database returns is used. No
                // matching row throws, which is caught below, and "" is returned; a unit missing
                // from the forum table gives a NULL Simple, so the method returns null.
                cursor.moveToFirst();
                SampleName = cursor.getString(cursor.getColumnIndex("SampleName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return SampleName;
    }
}
