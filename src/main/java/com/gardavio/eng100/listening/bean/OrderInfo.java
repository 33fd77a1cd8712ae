/*
 * Holds a list of order rows, each a flat record of sixteen String values with a getter and setter
 * apiece and no logic beyond storing and returning them. The outer object only wraps the list, so
 * callers read getTable() and walk its TableBean entries. Nothing is validated or defaulted, so
 * any field never set stays null. Every value, including prices and dates, is text that a caller
 * must parse itself.
 */
package com.gardavio.eng100.listening.bean;

import java.util.List;

public class OrderInfo {

    /**
     * Starts as null, not as an empty list, until setTable is called, so code that loops over
     * getTable() must check for null first.
     */
    private List<TableBean> Table;

    /**
     * Returns the stored list reference itself, so adding or removing rows through it changes this
     * object's contents.
     */
    public List<TableBean> getTable() {
        return Table;
    }

    /**
     * Keeps the given reference as is, with no copy and no null check, so later changes the caller
     * makes to that list show up here.
     */
    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * Static nested class, so rows can be built without an OrderInfo instance.
     */
    public static class TableBean {
        private String OCode;
        private String BookCode;
        private String UCode;
        private String ClassCode;
        private String ODate;
        private String BookName;
        private String OState;
        private String PayCate;
        private String PayCode;
        /**
         * The three price fields are Strings, so arithmetic needs parsing first; for example,
         * Double.parseDouble on a null value throws NullPointerException and on an empty value
         * throws NumberFormatException, rather than yielding zero.
         */
        private String BookPrice;
        private String OPrice;
        private String PayPrice;
        /**
         * Kept as a String, not a boolean, so any check of its value compares text.
         */
        private String IsDel;
        private String PayDate;
        /**
         * Stored and returned separately from BookName; nothing in this class copies one into the
         * other or keeps them in step.
         */
        private String BookName1;
        private String Picture;

        public String getOCode() {
            return OCode;
        }

        public void setOCode(String OCode) {
            this.OCode = OCode;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public String getUCode() {
            return UCode;
        }

        public void setUCode(String UCode) {
            this.UCode = UCode;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode(String ClassCode) {
            this.ClassCode = ClassCode;
        }

        public String getODate() {
            return ODate;
        }

        public void setODate(String ODate) {
            this.ODate = ODate;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName(String BookName) {
            this.BookName = BookName;
        }

        public String getOState() {
            return OState;
        }

        public void setOState(String OState) {
            this.OState = OState;
        }

        public String getPayCate() {
            return PayCate;
        }

        public void setPayCate(String PayCate) {
            this.PayCate = PayCate;
        }

        public String getPayCode() {
            return PayCode;
        }

        public void setPayCode(String PayCode) {
            this.PayCode = PayCode;
        }

        public String getBookPrice() {
            return BookPrice;
        }

        public void setBookPrice(String BookPrice) {
            this.BookPrice = BookPrice;
        }

        public String getOPrice() {
            return OPrice;
        }

        public void setOPrice(String OPrice) {
            this.OPrice = OPrice;
        }

        public String getPayPrice() {
            return PayPrice;
        }

        public void setPayPrice(String PayPrice) {
            this.PayPrice = PayPrice;
        }

        public String getIsDel() {
            return IsDel;
        }

        public void setIsDel(String IsDel) {
            this.IsDel = IsDel;
        }

        public String getPayDate() {
            return PayDate;
        }

        public void setPayDate(String PayDate) {
            this.PayDate = PayDate;
        }

        public String getBookName1() {
            return BookName1;
        }

        public void setBookName1(String BookName1) {
            this.BookName1 = BookName1;
        }

        public String getPicture() {
            return Picture;
        }

        public void setPicture(String Picture) {
            this.Picture = Picture;
        }
    }
}
