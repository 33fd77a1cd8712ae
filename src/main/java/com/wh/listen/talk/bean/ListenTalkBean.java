/*
 * Data holder for a list of talk parts kept as Table rows. Each row holds only strings, counts
 * included, and getters return exactly what the setters stored.
 */
package com.wh.listen.talk.bean;

import java.util.List;

public class ListenTalkBean {

    private List<TableBean> Table;

    /**
     * The constructor is protected, so code outside this package that is not a subclass cannot
     * create instances with new.
     */
    protected ListenTalkBean() {
    }

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * One part row; SubjectCount and AnsweredCount are strings, so callers must parse them before
     * doing arithmetic and must handle null or non-numeric text.
     */
    public static class TableBean {

        private String ID;
        private String PartName;
        private String PicPath;
        private String SubjectCount;
        private String PartSign;
        private String AnsweredCount;


        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getPartName() {
            return PartName;
        }

        public void setPartName(String PartName) {
            this.PartName = PartName;
        }

        public String getPicPath() {
            return PicPath;
        }

        public void setPicPath(String PicPath) {
            this.PicPath = PicPath;
        }

        public String getSubjectCount() {
            return SubjectCount;
        }

        public void setSubjectCount(String SubjectCount) {
            this.SubjectCount = SubjectCount;
        }

        public String getPartSign() {
            return PartSign;
        }

        public void setPartSign(String PartSign) {
            this.PartSign = PartSign;
        }

        public String getAnsweredCount() {
            return AnsweredCount;
        }

        /**
         * Unlike the other setters this one assigns without this., which works because the
         * parameter name differs from the field only in letter case.
         */
        public void setAnsweredCount(String answeredCount) {
            AnsweredCount = answeredCount;
        }
    }
}
