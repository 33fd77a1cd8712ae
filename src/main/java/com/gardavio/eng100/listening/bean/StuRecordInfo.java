/*
 * Wraps a list of answer rows, each a flat set of eleven String values stored and returned through
 * getters and setters, with no other logic. Each row holds the right answer and the user answer
 * side by side, but nothing here compares them or derives Mark from them. Unset fields stay null,
 * and getTable returns the same list reference that was set.
 */
package com.gardavio.eng100.listening.bean;

import java.util.List;

public class StuRecordInfo {

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean {
        private String AnswerCode;
        private String QuestionCode;
        private String UCode;
        private String RightAnswer;
        private String UserAnswer;
        private String AnswerDate;
        private String UserClassCode;
        private String Mark;
        private String BookCode;
        /**
         * Only this field is lower-case, and its accessors are getBookname and setBookname;
         * anything that reads or writes fields by name must use that exact spelling.
         */
        private String bookname;

        private String TitleText;

        public String getAnswerCode() {
            return AnswerCode;
        }

        public void setAnswerCode(String AnswerCode) {
            this.AnswerCode = AnswerCode;
        }

        public String getQuestionCode() {
            return QuestionCode;
        }

        public void setQuestionCode(String QuestionCode) {
            this.QuestionCode = QuestionCode;
        }

        public String getUCode() {
            return UCode;
        }

        public void setUCode(String UCode) {
            this.UCode = UCode;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public void setRightAnswer(String RightAnswer) {
            this.RightAnswer = RightAnswer;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public void setUserAnswer(String UserAnswer) {
            this.UserAnswer = UserAnswer;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public void setAnswerDate(String AnswerDate) {
            this.AnswerDate = AnswerDate;
        }

        public String getUserClassCode() {
            return UserClassCode;
        }

        public void setUserClassCode(String UserClassCode) {
            this.UserClassCode = UserClassCode;
        }

        public String getMark() {
            return Mark;
        }

        /**
         * Mark is text, so summing marks across rows means parsing each value and handling null
         * rows first.
         */
        public void setMark(String Mark) {
            this.Mark = Mark;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public String getBookname() {
            return bookname;
        }

        public void setBookname(String bookname) {
            this.bookname = bookname;
        }

        public String getTitleText() {
            return TitleText;
        }

        /**
         * Assigns without this. because the lower-case parameter does not hide the upper-case
         * field.
         */
        public void setTitleText(String titleText) {
            TitleText = titleText;
        }
    }
}
