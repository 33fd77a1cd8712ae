/*
 * Holds a user's answer record: an ID, a user code, create and modify date strings, and a list of
 * answered questions. Each QuestionsBean links an integer TestID to the user's answer text and a
 * PlanID string. The accessors pass values through with no checks, so any field may be null until
 * it is set. The Questions list is shared by reference with whoever set it or read it.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

/**
 * 答案记录
 */
public class AnswerRecord {

    private String ID;
    private String UCode;
    private String CreateDate;
    private String ModifyDate;
    /**
     * Stays null until setQuestions is called, so callers that iterate it must check for null
     * first.
     */
    private List<QuestionsBean> Questions;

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

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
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

    public static class QuestionsBean {

        /**
         * Integer test key, 0 until set, unlike the string-typed ID and PlanID beside it.
         */
        private int TestID;
        private String UserAnswer;
        private String ID;
        private String PlanID;

        public int getTestID() {
            return TestID;
        }

        public void setTestID(int TestID) {
            this.TestID = TestID;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public void setUserAnswer(String UserAnswer) {
            this.UserAnswer = UserAnswer;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getPlanID() {
            return PlanID;
        }

        public void setPlanID(String PlanID) {
            this.PlanID = PlanID;
        }
    }
}
