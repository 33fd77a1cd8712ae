/*
 * Models a two-level tree: a list of class entries, each carrying its own list of book entries,
 * all reached through getters and setters that store and return references without copying. A
 * caller reads top-down, calling getTable(), then each entry's getBooks(), then the per-book
 * fields. Every book field is a String except isFirst, a boolean that starts false. Nothing in
 * these classes sets isFirst, so it changes only when a caller calls setFirst.
 */
package com.gardavio.eng100.listening.bean;

import java.util.List;

public class StudyAnalyseInfo {

    /**
     * Null until setTable runs, so a loop over getTable() needs a null check; the same holds for
     * each entry's Books list.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> value) {
        this.Table = value;
    }

    /**
     * One class entry, holding a code, a display string and the list of books under it.
     */
    public static class TableBean {
        private String ClassCode;
        private String ClassStr;
        private List<BooksBean> Books;

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode(String value) {
            this.ClassCode = value;
        }

        public String getClassStr() {
            return ClassStr;
        }

        public void setClassStr(String value) {
            this.ClassStr = value;
        }

        public List<BooksBean> getBooks() {
            return Books;
        }

        /**
         * Keeps the passed list itself, so later edits the caller makes to it change this entry's
         * books.
         */
        public void setBooks(List<BooksBean> Books) {
            this.Books = Books;
        }

        /**
         * One book row, with its own ClassCode and ClassStr fields separate from its parent
         * entry's; nothing here keeps the two sets of values equal.
         */
        public static class BooksBean {
            private String ClassCode;
            private String ClassStr;
            private String BookCode;
            private String BookName;
            private String BookType;
            private String PicTure;
            private String Year;
            private String Term;
            private String Grade;
            private String IsOnLine;
            private String IsCharge;
            /**
             * Price and IOSPrice are separate Strings; nothing here derives one from the other,
             * and comparing them needs parsing first.
             */
            private String Price;
            private String IOSPrice;
            private String ChargeDelay;
            private String IsPay;
            private String SortNum;
            private String FileUrl;
            private String Status;
            /**
             * Stored as given; nothing in this class computes it or checks it against FileUrl.
             */
            private String FileHash;
            private String SubjectCount;
            /**
             * Declared as a primitive, so unlike the String fields beside it, it can never be null
             * and defaults to false.
             */
            private boolean isFirst;

            /**
             * The getter is named isFirst rather than getFirst, in the usual boolean accessor
             * style, while the setter drops the prefix and is setFirst.
             */
            public boolean isFirst() {
                return isFirst;
            }

            public void setFirst(boolean first) {
                isFirst = first;
            }

            public String getClassCode() {
                return ClassCode;
            }

            public void setClassCode(String value) {
                this.ClassCode = value;
            }

            public String getClassStr() {
                return ClassStr;
            }

            public void setClassStr(String value) {
                this.ClassStr = value;
            }

            public String getBookCode() {
                return BookCode;
            }

            public void setBookCode(String value) {
                this.BookCode = value;
            }

            public String getBookName() {
                return BookName;
            }

            public void setBookName(String value) {
                this.BookName = value;
            }

            public String getBookType() {
                return BookType;
            }

            public void setBookType(String value) {
                this.BookType = value;
            }

            public String getPicTure() {
                return PicTure;
            }

            public void setPicTure(String value) {
                this.PicTure = value;
            }

            public String getYear() {
                return Year;
            }

            public void setYear(String value) {
                this.Year = value;
            }

            public String getTerm() {
                return Term;
            }

            public void setTerm(String value) {
                this.Term = value;
            }

            public String getGrade() {
                return Grade;
            }

            public void setGrade(String value) {
                this.Grade = value;
            }

            public String getIsOnLine() {
                return IsOnLine;
            }

            public void setIsOnLine(String value) {
                this.IsOnLine = value;
            }

            public String getIsCharge() {
                return IsCharge;
            }

            public void setIsCharge(String value) {
                this.IsCharge = value;
            }

            public String getPrice() {
                return Price;
            }

            public void setPrice(String value) {
                this.Price = value;
            }

            public String getIOSPrice() {
                return IOSPrice;
            }

            public void setIOSPrice(String value) {
                this.IOSPrice = value;
            }

            public String getChargeDelay() {
                return ChargeDelay;
            }

            public void setChargeDelay(String value) {
                this.ChargeDelay = value;
            }

            public String getIsPay() {
                return IsPay;
            }

            public void setIsPay(String value) {
                this.IsPay = value;
            }

            public String getSortNum() {
                return SortNum;
            }

            public void setSortNum(String value) {
                this.SortNum = value;
            }

            public String getFileUrl() {
                return FileUrl;
            }

            public void setFileUrl(String value) {
                this.FileUrl = value;
            }

            public String getStatus() {
                return Status;
            }

            public void setStatus(String value) {
                this.Status = value;
            }

            public String getFileHash() {
                return FileHash;
            }

            public void setFileHash(String value) {
                this.FileHash = value;
            }

            public String getSubjectCount() {
                return SubjectCount;
            }

            /**
             * Assigns without this. because the lower-case parameter name does not hide the field.
             */
            public void setSubjectCount(String subjectCount) {
                SubjectCount = subjectCount;
            }
        }
    }
}
