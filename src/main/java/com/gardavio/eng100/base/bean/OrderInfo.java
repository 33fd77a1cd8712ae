/*
 * Holds a parsed order list: Table carries one TableBean per row, and every row value is a String
 * with a plain getter and setter. Unlike the banner rows, these rows implement neither
 * Serializable nor Parcelable, so a row cannot go straight into an Intent extra.
 */
package com.gardavio.eng100.base.bean;

import java.util.List;

public class OrderInfo {

    /**
     * Null until setTable is called; no empty list is created by default.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable( List<TableBean> Table ) {
        this.Table = Table;
    }

    public static class TableBean {

        /**
         * The code fields are kept as opaque strings; nothing here parses or checks them.
         */
        private String OCode;
        private String BookCode;
        private String UCode;
        private String ClassCode;
        /**
         * ODate and PayDate are raw strings; no date parsing or time zone handling happens in this
         * class.
         */
        private String ODate;
        private String BookName;
        private String OState;
        private String PayCate;
        private String PayCode;
        /**
         * BookPrice, OPrice and PayPrice are strings, so arithmetic needs parsing first, and
         * string comparison misorders amounts: 9.00 sorts after 10.00.
         */
        private String BookPrice;
        private String OPrice;
        private String PayPrice;
        /**
         * IsDel is a string, not a boolean; its values are not checked here.
         */
        private String IsDel;
        private String PayDate;
        /**
         * BookName1 is a separate field from BookName with its own accessors; setting one never
         * changes the other.
         */
        private String BookName1;
        private String Picture;

        public String getOCode() {
            return OCode;
        }

        public void setOCode( String OCode ) {
            this.OCode = OCode;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode( String BookCode ) {
            this.BookCode = BookCode;
        }

        public String getUCode() {
            return UCode;
        }

        public void setUCode( String UCode ) {
            this.UCode = UCode;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode( String ClassCode ) {
            this.ClassCode = ClassCode;
        }

        public String getODate() {
            return ODate;
        }

        public void setODate( String ODate ) {
            this.ODate = ODate;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName( String BookName ) {
            this.BookName = BookName;
        }

        public String getOState() {
            return OState;
        }

        public void setOState( String OState ) {
            this.OState = OState;
        }

        public String getPayCate() {
            return PayCate;
        }

        public void setPayCate( String PayCate ) {
            this.PayCate = PayCate;
        }

        public String getPayCode() {
            return PayCode;
        }

        public void setPayCode( String PayCode ) {
            this.PayCode = PayCode;
        }

        public String getBookPrice() {
            return BookPrice;
        }

        public void setBookPrice( String BookPrice ) {
            this.BookPrice = BookPrice;
        }

        public String getOPrice() {
            return OPrice;
        }

        public void setOPrice( String OPrice ) {
            this.OPrice = OPrice;
        }

        public String getPayPrice() {
            return PayPrice;
        }

        public void setPayPrice( String PayPrice ) {
            this.PayPrice = PayPrice;
        }

        public String getIsDel() {
            return IsDel;
        }

        public void setIsDel( String IsDel ) {
            this.IsDel = IsDel;
        }

        public String getPayDate() {
            return PayDate;
        }

        public void setPayDate( String PayDate ) {
            this.PayDate = PayDate;
        }

        public String getBookName1() {
            return BookName1;
        }

        public void setBookName1( String BookName1 ) {
            this.BookName1 = BookName1;
        }

        public String getPicture() {
            return Picture;
        }

        public void setPicture( String Picture ) {
            this.Picture = Picture;
        }
    }
}
