/*
 * Holds a list of rows, each pairing question text with a sort number and a right-rate value, all
 * as Strings with plain getters and setters. The list starts null, and nothing here orders rows by
 * SortNum, so callers either keep the order they were given or sort it themselves after parsing
 * the number.
 */
package com.gardavio.eng100.listening.bean;

import java.util.List;

public class SimpleAnalyseInfo {

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean {
        private String QuestionText;
        private String SortNum;
        private String RightRate;

        public String getQuestionText() {
            return QuestionText;
        }

        public void setQuestionText(String QuestionText) {
            this.QuestionText = QuestionText;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getRightRate() {
            return RightRate;
        }

        public void setRightRate(String RightRate) {
            this.RightRate = RightRate;
        }
    }
}
