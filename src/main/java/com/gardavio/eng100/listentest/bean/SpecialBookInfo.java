/*
 * Holds a list of book entries, each a flat record of String fields named for code, name, type,
 * price, file URL, hash and similar. Both the container and its nested TableBean implement
 * Parcelable. The container writes its list with writeTypedList and rebuilds it through
 * TableBean.CREATOR. Each TableBean writes and reads its eighteen Strings in one fixed order.
 * Apart from accessors and parcelling there is no logic.
 */
package com.gardavio.eng100.listentest.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Table is the only state. It stays null until set or read, and a null list is still null after a
 * parcel round trip.
 */
public class SpecialBookInfo implements Parcelable {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * Every field is a String, including ones whose names suggest flags or numbers (IsPay,
     * IsCharge, Price, SortNum, SubjectCount). Any numeric or boolean reading of them is left to
     * callers.
     */
    public static class TableBean implements Parcelable {
        private String BookCode;
        private String BookName;
        private String BookType;
        private String BookCate;
        private String PicTure;
        private String Year;
        private String Term;
        private String IsOnLine;
        private String IsCharge;
        private String Price;
        private String IOSPrice;
        private String ChargeDelay;
        private String IsPay;
        private String SortNum;
        private String FileUrl;
        private String Status;
        private String FileHash;
        private String SubjectCount; //题目数量

        public String getBookCate() {
            return BookCate;
        }

        public void setBookCate(String bookCate) {
            BookCate = bookCate;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName(String BookName) {
            this.BookName = BookName;
        }

        public String getBookType() {
            return BookType;
        }

        public void setBookType(String BookType) {
            this.BookType = BookType;
        }

        public String getPicTure() {
            return PicTure;
        }

        public void setPicTure(String PicTure) {
            this.PicTure = PicTure;
        }

        public String getYear() {
            return Year;
        }

        public void setYear(String Year) {
            this.Year = Year;
        }

        public String getTerm() {
            return Term;
        }

        public void setTerm(String Term) {
            this.Term = Term;
        }

        public String getIsOnLine() {
            return IsOnLine;
        }

        public void setIsOnLine(String IsOnLine) {
            this.IsOnLine = IsOnLine;
        }

        public String getIsCharge() {
            return IsCharge;
        }

        public void setIsCharge(String IsCharge) {
            this.IsCharge = IsCharge;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String Price) {
            this.Price = Price;
        }

        public String getIOSPrice() {
            return IOSPrice;
        }

        public void setIOSPrice(String IOSPrice) {
            this.IOSPrice = IOSPrice;
        }

        public String getChargeDelay() {
            return ChargeDelay;
        }

        public void setChargeDelay(String ChargeDelay) {
            this.ChargeDelay = ChargeDelay;
        }

        public String getIsPay() {
            return IsPay;
        }

        public void setIsPay(String IsPay) {
            this.IsPay = IsPay;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public void setFileUrl(String FileUrl) {
            this.FileUrl = FileUrl;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getFileHash() {
            return FileHash;
        }

        public void setFileHash(String FileHash) {
            this.FileHash = FileHash;
        }

        public String getSubjectCount() {
            return SubjectCount;
        }

        public void setSubjectCount(String subjectCount) {
            SubjectCount = subjectCount;
        }

        /**
         * Leaves all eighteen fields null.
         */
        public TableBean() {
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here is the parcel format. BookCate is written fourth, after BookType,
         * even though its accessors come first in the class, and the Parcel constructor also reads
         * it fourth. New fields must be added at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.BookCode);
            dest.writeString(this.BookName);
            dest.writeString(this.BookType);
            dest.writeString(this.BookCate);
            dest.writeString(this.PicTure);
            dest.writeString(this.Year);
            dest.writeString(this.Term);
            dest.writeString(this.IsOnLine);
            dest.writeString(this.IsCharge);
            dest.writeString(this.Price);
            dest.writeString(this.IOSPrice);
            dest.writeString(this.ChargeDelay);
            dest.writeString(this.IsPay);
            dest.writeString(this.SortNum);
            dest.writeString(this.FileUrl);
            dest.writeString(this.Status);
            dest.writeString(this.FileHash);
            dest.writeString(this.SubjectCount);
        }

        /**
         * Because every value is a String, any drift between this order and writeToParcel's would
         * silently swap field contents rather than throw.
         */
        protected TableBean(Parcel in) {
            this.BookCode = in.readString();
            this.BookName = in.readString();
            this.BookType = in.readString();
            this.BookCate = in.readString();
            this.PicTure = in.readString();
            this.Year = in.readString();
            this.Term = in.readString();
            this.IsOnLine = in.readString();
            this.IsCharge = in.readString();
            this.Price = in.readString();
            this.IOSPrice = in.readString();
            this.ChargeDelay = in.readString();
            this.IsPay = in.readString();
            this.SortNum = in.readString();
            this.FileUrl = in.readString();
            this.Status = in.readString();
            this.FileHash = in.readString();
            this.SubjectCount = in.readString();
        }

        /**
         * Passed to createTypedArrayList by SpecialBookInfo to rebuild each list element. newArray
         * lets the framework allocate typed arrays.
         */
        public static final Parcelable.Creator<TableBean> CREATOR = new Parcelable.Creator<TableBean>() {
            @Override
            public TableBean createFromParcel(Parcel source) {
                return new TableBean(source);
            }

            @Override
            public TableBean[] newArray(int size) {
                return new TableBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes a count, then each element's own fields with no class name. The reader
     * therefore has to be given TableBean.CREATOR explicitly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.Table);
    }

    /**
     * Leaves Table null.
     */
    public SpecialBookInfo() {
    }

    /**
     * createTypedArrayList returns null for a list that was written as null, and an empty list for
     * one written empty.
     */
    protected SpecialBookInfo(Parcel in) {
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Framework entry point for rebuilding a SpecialBookInfo from parcelled data.
     */
    public static final Parcelable.Creator<SpecialBookInfo> CREATOR = new Parcelable.Creator<SpecialBookInfo>() {
        @Override
        public SpecialBookInfo createFromParcel(Parcel source) {
            return new SpecialBookInfo(source);
        }

        @Override
        public SpecialBookInfo[] newArray(int size) {
            return new SpecialBookInfo[size];
        }
    };
}
