/*
 * Plain data holders for a user's word notes, with no logic of their own. A NoteRecord pairs an
 * ID, UCode and ModifyDate with a list of NotesBean entries. Each NotesBean links one note's
 * Content to a word through both WordID and the word text, next to its Part and Paraphrase.
 * Getters return fields as stored and setters assign them without checks.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

/**
 * 笔记记录（wh_note_record.json），每个单词一条笔记，最新的在前
 */
public class NoteRecord {

    private String ID;
    private String UCode;
    /**
     * ModifyDate is kept as a plain string; nothing here parses or checks its format.
     */
    private String ModifyDate;
    /**
     * The list is held by reference: getNotes returns the same list passed to setNotes, so adding
     * or removing notes through it changes this record. It stays null until set.
     */
    private List<NotesBean> Notes;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public List<NotesBean> getNotes() {
        return Notes;
    }

    public void setNotes(List<NotesBean> Notes) {
        this.Notes = Notes;
    }

    /**
     * 一条笔记
     */
    public static class NotesBean {

        private String ID;
        /**
         * WordID is a primitive int, so a note whose word was never set reports 0 rather than
         * null.
         */
        private int WordID;
        private String Word;
        //词性
        private String Part;
        //释义
        private String Paraphrase;
        //笔记内容
        private String Content;

        /**
         * getId/setId and getWordId/setWordId read and write the fields ID and WordID; the
         * accessor names differ in case from the field names.
         */
        public String getId() {
            return ID;
        }

        public void setId(String ID) {
            this.ID = ID;
        }

        public int getWordId() {
            return WordID;
        }

        public void setWordId(int WordID) {
            this.WordID = WordID;
        }

        public String getWord() {
            return Word;
        }

        public void setWord(String Word) {
            this.Word = Word;
        }

        public String getPart() {
            return Part;
        }

        public void setPart(String Part) {
            this.Part = Part;
        }

        public String getParaphrase() {
            return Paraphrase;
        }

        public void setParaphrase(String Paraphrase) {
            this.Paraphrase = Paraphrase;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }
    }
}
