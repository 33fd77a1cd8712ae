/*
 * Holds a list of TableBean rows, each with three string values behind plain getters and setters
 * and no checks; the list stays null until setTable is called.
 */
package com.gardavio.eng100.listening.bean;

import java.util.List;

public class ForumInfo {


    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean {

        private String FCode;
        private String FText;
        /**
         * Held as a String, so a caller that sorts by it must parse it first to get numeric order,
         * because as text "10" sorts before "9".
         */
        private String FSortNum;

        public String getFCode() {
            return FCode;
        }

        public void setFCode(String FCode) {
            this.FCode = FCode;
        }

        public String getFText() {
            return FText;
        }

        public void setFText(String FText) {
            this.FText = FText;
        }

        public String getFSortNum() {
            return FSortNum;
        }

        public void setFSortNum(String FSortNum) {
            this.FSortNum = FSortNum;
        }
    }
}
