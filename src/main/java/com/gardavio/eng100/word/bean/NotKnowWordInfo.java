/*
 * Describes one word: integer ID, spelling, part of speech, Chinese meaning, and British and
 * American phonetic symbols, plus a local isCollect flag. The accessors are plain pass-throughs
 * with no validation.
 */
package com.gardavio.eng100.word.bean;

/**
 * 单词信息
 */
public class NotKnowWordInfo {

    /**
     * Integer word ID, 0 until set.
     */
    private int ID;
    private String Chinese;
    /**
     * Phonetic strings are null until set; the En_ and Usa_ prefixes keep the two pronunciations
     * apart.
     */
    private String En_Phonetic_Symbol;
    private String Usa_Phonetic_Symbol;
    private String Part_Of_Speech;
    private String Word;

    /**
     * Starts false on every new object. It is read through isCollect() and changed through
     * setCollect(), a different naming pattern from the capitalized data fields.
     */
    private boolean isCollect = false;  //是否收藏
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getWord() {
        return Word;
    }

    public void setWord(String Word) {
        this.Word = Word;
    }

    public String getPart_Of_Speech() {
        return Part_Of_Speech;
    }

    public void setPart_Of_Speech(String Part_Of_Speech) {
        this.Part_Of_Speech = Part_Of_Speech;
    }

    public String getChinese() {
        return Chinese;
    }

    public void setChinese(String Chinese) {
        this.Chinese = Chinese;
    }

    public String getEn_Phonetic_Symbol() {
        return En_Phonetic_Symbol;
    }

    public void setEn_Phonetic_Symbol(String En_Phonetic_Symbol) {
        this.En_Phonetic_Symbol = En_Phonetic_Symbol;
    }

    public String getUsa_Phonetic_Symbol() {
        return Usa_Phonetic_Symbol;
    }

    public void setUsa_Phonetic_Symbol(String Usa_Phonetic_Symbol) {
        this.Usa_Phonetic_Symbol = Usa_Phonetic_Symbol;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }
}
