package com.gardavio.eng100.listentest.bean;

import java.util.List;

/**
 * Reply of /Answer|HomeWork/GetQuestionSpecialItem/: one row per wrong question with its special
 * item, read by the result and practice screens to offer similar questions.
 */
public class CommonQuestionType {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    public static class TableBean {
        private String IsAnswered;
        private String ItemID;
        private String ItemName;
        private String QuestionCode;
        private String SortNum;
        private String WorkID;

        public String getIsAnswered() {
            return IsAnswered;
        }

        public String getItemID() {
            return ItemID;
        }

        public String getItemName() {
            return ItemName;
        }

        public String getQuestionCode() {
            return QuestionCode;
        }

        public String getSortNum() {
            return SortNum;
        }

        public String getWorkID() {
            return WorkID;
        }
    }
}
