/*
 * Runs queries against the encrypted database that SQLiteManager hands out and turns each cursor
 * row into Word, WordDetail or WordResourceInfo beans. query and rawQuery leave the row mapping to
 * setCursor, which picks one of four private mappers by table name; the three-argument query and
 * queryWordFrom map their rows themselves. Every public method fetches the database from the
 * manager again on each call, then closes the cursor and closes the database before returning. The
 * type parameter T is never checked: the list is cast unchecked to the bean type of the table, so
 * callers must choose T to match it.
 */
package com.gardavio.eng100.word.data;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLiteQuery<T> {

    public SQLiteQuery() {
    }

    /**
     * @param table         表名
     * @param columns       哪些列
     * @param selection     where of sql语句“name=? and age=?”
     * @param selectionArgs name='summer' and age='23'的值
     * @param groupBy       分组
     * @param having        过滤器
     * @param orderBy       orderBy排序
     * @param limit         限制等于上面例子limit
     */
    public List<T> query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // The database is closed in the finally block below, so this call and every later one
        // fetches it again from the manager.
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        Cursor cursor = null;
        List<T> wordList = new ArrayList<>();
        // A missing or closed database gives the same empty list as a query with no matching rows,
        // so callers cannot tell the two apart.
        if (db == null || !db.isOpen()) {
            return wordList;
        }
        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            setCursor(table, cursor, wordList);
        } finally {
            // The mappers already close the cursor after their loop, so this check keeps it from
            // being closed a second time.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return wordList;
    }

    /**
     * 查询数量
     *
     * @param table         查询表名
     * @param columns       查询字段
     * @param selection     查询条件
     * @param selectionArgs 查询条件参数
     */
    public int queryCount(String table, String[] columns, String selection, String[] selectionArgs) {
        // Counts the rows that the cursor holds rather than running COUNT(*); for example, a
        // selection matching 12 rows returns 12, whatever columns are asked for.
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        Cursor cursor;
        cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return count;
    }

    public List<T> rawQuery(String table, String sql, String[] selectionArgs) {
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        Cursor cursor = null;
        List<T> wordList = new ArrayList<>();
        if (db == null || !db.isOpen()) {
            return wordList;
        }
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            setCursor(table, cursor, wordList);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return wordList;
    }

    /**
     * Reads the first column of the first row, so sql must itself compute the count, as in "select
     * count(*) from t where x=?"; moveToFirst is needed to place the cursor on that row before
     * getInt(0).
     */
    public int queryCount(String sql, String[] selectionArgs) {
        SQLiteDatabase db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return count;
    }

    /**
     * db.query("表名","条件","条件参数");
     *
     * @param table
     * @param col   查询条件
     * @param value 条件参数
     */
    public List<T> query(String table, String col, String[] value) {
        // Only the word and word-detail tables are mapped here; any other table runs the query and
        // returns an empty list. An exception is printed and the method returns whatever rows were
        // added before it was thrown.
        List<T> wordList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            if (db == null || !db.isOpen()) {
                return wordList;
            }
            // Passing null for the columns selects every column, which the mappers rely on because
            // they look each column up by name.
            cursor = db.query(table, null, col, value, null, null, null);
            if (table.equals(SQLite.wh_word)) {
                setWordCursor(cursor, (List<Word>) wordList);
            } else if (table.equals(SQLite.wh_word_detail)) {
                setWordDetailCursor(cursor, (List<WordDetail>) wordList);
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
        return wordList;
    }

    /**
     * Builds one Word per row by column name, so the cursor must contain every column read here.
     * It closes the cursor itself once the rows run out.
     */
    private static void setWordCursor(Cursor cursor, List<Word> wordList) {
        while (cursor.moveToNext()) {
            Word w = new Word();
            w.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            w.setWord(cursor.getString(cursor.getColumnIndex("Word")));
            w.setPart_Of_Speech(cursor.getString(cursor.getColumnIndex("PartOfSpeech")));
            w.setLV_Speak(cursor.getInt(cursor.getColumnIndex("LvSpeak")));
            w.setLV_Read(cursor.getInt(cursor.getColumnIndex("LvRead")));
            w.setLV_Write(cursor.getInt(cursor.getColumnIndex("LvWrite")));
            w.setLV_frequency(cursor.getInt(cursor.getColumnIndex("LvFrequency")));
            w.setPoint(cursor.getInt(cursor.getColumnIndex("IsPoint")));
            w.setOutPoint(cursor.getInt(cursor.getColumnIndex("OutPoint")));
            w.setChinese(cursor.getString(cursor.getColumnIndex("Chinese")));
            w.setEn_Phonetic_Symbol(cursor.getString(cursor.getColumnIndex("EnPhoneticSymbol")));
            w.setEn_Audio_File(cursor.getString(cursor.getColumnIndex("EnAudioFile")));
            w.setUsa_Phonetic_Symbol(cursor.getString(cursor.getColumnIndex("UsPhoneticSymbol")));
            w.setUsa_Audio_File(cursor.getString(cursor.getColumnIndex("UsAudioFile")));
            w.setReplace_ID(cursor.getInt(cursor.getColumnIndex("ReplaceID")));
            w.setRate(cursor.getInt(cursor.getColumnIndex("Rate")));
            w.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
            wordList.add(w);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Picks the mapper by table for query and rawQuery. A table other than these four still runs
     * the query but returns an empty list.
     */
    private void setCursor(String table, Cursor cursor, List<T> wordList) {
        if (table.equals(SQLite.wh_word)) {
            setWordCursor(cursor, (List<Word>) wordList);
        } else if (table.equals(SQLite.wh_word_detail)) {
            setWordDetailCursor(cursor, (List<WordDetail>) wordList);
        } else if (table.equals(SQLite.wh_word_forum)) {
            setWordResourceCursor(cursor, (List<WordResourceInfo>) wordList);
        } else if (table.equals(SQLite.wh_text_word)) {
            setTextWordCursor(cursor, (List<Word>) wordList);
        }
    }

    /**
     * WordID becomes the bean id, and DetailInfo is stored as a raw JSON string without being
     * parsed here.
     */
    private void setWordDetailCursor(Cursor cursor, List<WordDetail> wordDetailList) {
        while (cursor.moveToNext()) {
            WordDetail wd = new WordDetail();
            wd.setId(cursor.getInt(cursor.getColumnIndex("WordID")));
            wd.setWord(cursor.getString(cursor.getColumnIndex("Word")));
            wd.setDetail_json(cursor.getString(cursor.getColumnIndex("DetailInfo")));
            wordDetailList.add(wd);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Maps rows of the forum table, with each ID, Cate, Name and parent link, into resource beans
     * and closes the cursor afterwards.
     */
    private void setWordResourceCursor(Cursor cursor, List<WordResourceInfo> list) {
        while (cursor.moveToNext()) {
            WordResourceInfo wr = new WordResourceInfo();
            wr.setID(cursor.getInt(cursor.getColumnIndex("ID")));
            wr.setCate(cursor.getInt(cursor.getColumnIndex("Cate")));
            wr.setName(cursor.getString(cursor.getColumnIndex("Name")));
            wr.setParentName(cursor.getString(cursor.getColumnIndex("ParentName")));
            wr.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
            list.add(wr);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Text-word rows carry only WordID as a column; the word, part of speech and frequency are
     * read from the JSON held in WordInfo.
     */
    private void setTextWordCursor(Cursor cursor, List<Word> wordList) {
        while (cursor.moveToNext()) {
            Word w = new Word();
            w.setId(cursor.getInt(cursor.getColumnIndex("WordID")));
            String wordInfo = cursor.getString(cursor.getColumnIndex("WordInfo"));
            Map<String, String> wordMap = JsonHelper.jsonToMap(wordInfo);
            w.setPart_Of_Speech(wordMap.get("PartOfSpeech"));
            // A missing or non-numeric LvFrequency makes parseInt throw NumberFormatException,
            // which leaves query or rawQuery after their finally block has closed the cursor and
            // the database.
            w.setLV_frequency(Integer.parseInt(wordMap.get("LvFrequency")));
            w.setWord(wordMap.get("Word"));
            wordList.add(w);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 根据此值查询
     *
     * @param inputWord
     * @param planID
     */
    public List<Word> queryWordFrom(String inputWord, int planID) {
        // Both joins are left outer joins, so words with no text entry still appear, with a null
        // UnitName. A word linked to several units of the plan comes back once for each matching
        // joined row.
        List<Word> wordList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteManager.getManager(AndroidUtils.getAppContext()).getSqLiteDatabase();
            if (db == null || !db.isOpen()) {
                return wordList;
            }
            StringBuilder sbSql = new StringBuilder();
            sbSql.append(" select w.ID,w.Word,w.PartOfSpeech,w.LvSpeak,w.LvRead,w.LvWrite,w.Chinese,w.LvFrequency,w.EnPhoneticSymbol,w.EnAudioFile,w.UsPhoneticSymbol,w.UsAudioFile,"
                            + "t.UnitId,wf.Simple as UnitName "
                            + "from "+SQLite.wh_word+" as w "
                            + "left outer join "+SQLite.wh_text_word+" as t on w.ID=t.WordID "
                            + "left outer join "+SQLite.wh_word_forum+" as wf on t.UnitID=wf.ID "
                            + "where "
            );
            String likeString;
            // 输入作为参数绑定，不直接拼进SQL
            String likeArg;
            // Letter input is a prefix match on the English word, so "app" binds "app%" and
            // matches "apple". Other input is a substring match on the Chinese meaning, so the
            // input is wrapped in % on both sides.
            if (TextFormatUtils.isLetters(inputWord)) { // 字母
                likeString = "w.Word like ?";
                likeArg = inputWord + "%";
            } else { // 汉字
                likeString = "w.Chinese like ?";
                likeArg = "%" + inputWord + "%";
            }

            // Rows are kept when their book's ParentID equals planID, or when BookID is null
            // because the word has no text link. Sorting with LOWER makes "Apple" and "apple" sort
            // together.
            sbSql.append(likeString)
                    .append(" and (t.BookID in (select ID from ")
                    .append(SQLite.wh_word_forum)
                    .append(" where ParentID=?) " + "or t.BookID is null) order by LOWER(w.Word)");
            // The two placeholders are bound in order: first the LIKE pattern, then planID as a
            // string.
            cursor = db.rawQuery(sbSql.toString(), new String[]{likeArg, String.valueOf(planID)});

            while (cursor.moveToNext()) {
                Word w = new Word();
                w.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                w.setWord(cursor.getString(cursor.getColumnIndex("Word")));
                w.setPart_Of_Speech(cursor.getString(cursor.getColumnIndex("PartOfSpeech")));
                w.setLV_Speak(cursor.getInt(cursor.getColumnIndex("LvSpeak")));
                w.setLV_Read(cursor.getInt(cursor.getColumnIndex("LvRead")));
                w.setLV_Write(cursor.getInt(cursor.getColumnIndex("LvWrite")));
                w.setLV_frequency(cursor.getInt(cursor.getColumnIndex("LvFrequency")));
                w.setChinese(cursor.getString(cursor.getColumnIndex("Chinese")));
                w.setEn_Phonetic_Symbol(cursor.getString(cursor.getColumnIndex("EnPhoneticSymbol")));
                w.setEn_Audio_File(cursor.getString(cursor.getColumnIndex("EnAudioFile")));
                w.setUsa_Phonetic_Symbol(cursor.getString(cursor.getColumnIndex("UsPhoneticSymbol")));
                w.setUsa_Audio_File(cursor.getString(cursor.getColumnIndex("UsAudioFile")));
                // UnitName is the alias given to wf.Simple in the select list above.
                w.setSourceSimple(cursor.getString(cursor.getColumnIndex("UnitName")));
                wordList.add(w);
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
        return wordList;
    }
}
