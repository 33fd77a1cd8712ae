/*
 * Holds one word's ID, text and detail JSON as set, with no validation.
 */
package com.gardavio.eng100.word.bean;

/**
 * 单词详解（D_WordDetail表的一行），详解内容为JSON，反序列化为WordDetailJson
 */
public class WordDetail {

    //单词ID
    private int ID;
    //单词
    private String Word;
    //详解JSON
    private String Detail_json;

    public int getId() {
        return ID;
    }

    public void setId(int ID) {
        this.ID = ID;
    }

    public String getWord() {
        return Word;
    }

    public void setWord(String Word) {
        this.Word = Word;
    }

    /**
     * Returns the stored text unparsed; no parsing happens in this class.
     */
    public String getDetail_json() {
        return Detail_json;
    }

    public void setDetail_json(String Detail_json) {
        this.Detail_json = Detail_json;
    }
}
