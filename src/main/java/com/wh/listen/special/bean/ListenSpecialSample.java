/*
 * Holds the parsed list of sub-category rows, each with an id, a name, and unit and answered
 * counts kept as strings.
 */
package com.wh.listen.special.bean;

import java.util.List;

/**
 * 听力专项子分类（/ListenSpecial/GetSpecialItem/ 的 Data）
 */
public class ListenSpecialSample {

    /**
     * Stays null until it is set, so callers must check it before iterating.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    public static class TableBean {

        private String ItemID;
        private String ItemName;
        /**
         * The counts are strings, so numeric use needs parsing, which throws NumberFormatException
         * on non-numeric text.
         */
        private String UnitCount;
        private String AnsweredCount;

        public String getItemID() {
            return ItemID;
        }

        public void setItemID(String itemID) {
            ItemID = itemID;
        }

        public String getItemName() {
            return ItemName;
        }

        public void setItemName(String itemName) {
            ItemName = itemName;
        }

        public String getUnitCount() {
            return UnitCount;
        }

        public void setUnitCount(String unitCount) {
            UnitCount = unitCount;
        }

        public String getAnsweredCount() {
            return AnsweredCount;
        }

        public void setAnsweredCount(String answeredCount) {
            AnsweredCount = answeredCount;
        }
    }
}
