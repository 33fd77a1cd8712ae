/*
 * Models a wrong-word book record: its string ID, UCode, create and modify dates kept as strings,
 * and a list of QuestionsBean entries. Each entry ties a TestID and a WordID to the answer the
 * user gave. The list is stored and returned as the same reference, so changes made through
 * getQuestions() alter this record. It stays null until setQuestions is called, so callers must
 * check before iterating.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

/**
 * 错词本
 */

public class WrongRecord {

    private String CreateDate;
    private String ID;
    private String UCode;
    private String ModifyDate;
    private List<QuestionsBean> Questions;

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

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

    public List<QuestionsBean> getQuestions() {
        return Questions;
    }

    public void setQuestions(List<QuestionsBean> Questions) {
        this.Questions = Questions;
    }

    /**
     * Static nested, so entries can be created without an enclosing WrongRecord. Its ID is a
     * String, while TestID and WordID are ints that default to 0.
     */
    public static class QuestionsBean {

        private String ID;
        private int TestID;
        private int WordID;
        private String UserAnswer;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public int getTestID() {
            return TestID;
        }

        public void setTestID(int TestID) {
            this.TestID = TestID;
        }

        public int getWordID() {
            return WordID;
        }

        public void setWordID(int WordID) {
            this.WordID = WordID;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public void setUserAnswer(String UserAnswer) {
            this.UserAnswer = UserAnswer;
        }
    }
}
