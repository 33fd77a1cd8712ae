/*
 * Holds a list of question entries plus three container-level String fields: ChargeDelay, IsPay
 * and IsTeacher. Each TableBean mixes nine Strings with three ints (SortNum, IsDel, IsCharge). The
 * ints default to 0 and are parcelled with writeInt, so they can never come back null. The
 * container writes its three Strings before the typed list and reads them back in that order.
 * TableBean keeps its own fixed order: the nine Strings, then the three ints.
 */
package com.gardavio.eng100.listentest.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The three container Strings are parcelled ahead of Table, so the write and read sequences must
 * change together.
 */
public class SpecialItemInfo implements Parcelable {
    private String ChargeDelay;
    private String IsPay;
    private String IsTeacher;
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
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

    public String getIsTeacher() {
        return IsTeacher;
    }

    public void setIsTeacher(String IsTeacher) {
        this.IsTeacher = IsTeacher;
    }

    /**
     * SortNum is an int in this bean, unlike the String SortNum in SpecialBookInfo and
     * SampleQuestionInfo. It defaults to 0 and cannot be absent. IsDel and IsCharge behave the
     * same way.
     */
    public static class TableBean implements Parcelable {
        private String QCode;
        private String QType;
        private String BookCode;
        private String TitleText;
        private String SubjectText;
        private String ItemText;
        private String TestAnalysis;
        private String RightAnswer;
        private String QHash;
        private int SortNum;
        private int IsDel;
        private int IsCharge;

        public String getQCode() {
            return QCode;
        }

        public void setQCode(String QCode) {
            this.QCode = QCode;
        }

        public String getQType() {
            return QType;
        }

        public void setQType(String QType) {
            this.QType = QType;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String bookCode) {
            BookCode = bookCode;
        }

        public String getTitleText() {
            return TitleText;
        }

        public void setTitleText(String TitleText) {
            this.TitleText = TitleText;
        }

        public String getSubjectText() {
            return SubjectText;
        }

        public void setSubjectText(String SubjectText) {
            this.SubjectText = SubjectText;
        }

        public String getItemText() {
            return ItemText;
        }

        public void setItemText(String ItemText) {
            this.ItemText = ItemText;
        }

        public String getTestAnalysis() {
            return TestAnalysis;
        }

        public void setTestAnalysis(String TestAnalysis) {
            this.TestAnalysis = TestAnalysis;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public void setRightAnswer(String RightAnswer) {
            this.RightAnswer = RightAnswer;
        }

        public String getQHash() {
            return QHash;
        }

        public void setQHash(String QHash) {
            this.QHash = QHash;
        }

        public int getSortNum() {
            return SortNum;
        }

        public void setSortNum(int SortNum) {
            this.SortNum = SortNum;
        }

        public int getIsDel() {
            return IsDel;
        }

        public void setIsDel(int IsDel) {
            this.IsDel = IsDel;
        }

        public int getIsCharge() {
            return IsCharge;
        }

        public void setIsCharge(int IsCharge) {
            this.IsCharge = IsCharge;
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the nine Strings first, then the ints in the order SortNum, IsDel, IsCharge. The
         * Parcel constructor reads the same sequence, and both must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.QCode);
            dest.writeString(this.QType);
            dest.writeString(this.BookCode);
            dest.writeString(this.TitleText);
            dest.writeString(this.SubjectText);
            dest.writeString(this.ItemText);
            dest.writeString(this.TestAnalysis);
            dest.writeString(this.RightAnswer);
            dest.writeString(this.QHash);
            dest.writeInt(this.SortNum);
            dest.writeInt(this.IsDel);
            dest.writeInt(this.IsCharge);
        }

        /**
         * Strings start null and the three ints start at 0.
         */
        public TableBean() {
        }

        /**
         * Reads values back in writeToParcel's order. The ints are restored exactly as written,
         * including 0.
         */
        protected TableBean(Parcel in) {
            this.QCode = in.readString();
            this.QType = in.readString();
            this.BookCode = in.readString();
            this.TitleText = in.readString();
            this.SubjectText = in.readString();
            this.ItemText = in.readString();
            this.TestAnalysis = in.readString();
            this.RightAnswer = in.readString();
            this.QHash = in.readString();
            this.SortNum = in.readInt();
            this.IsDel = in.readInt();
            this.IsCharge = in.readInt();
        }

        /**
         * Passed to createTypedArrayList by SpecialItemInfo to rebuild each list element.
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
     * The Strings go first, then Table as a typed list: a count, then each element's fields with
     * no class name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ChargeDelay);
        dest.writeString(this.IsPay);
        dest.writeString(this.IsTeacher);
        dest.writeTypedList(this.Table);
    }

    /**
     * Leaves every field null, including Table.
     */
    public SpecialItemInfo() {
    }

    /**
     * Reads in the same order as writeToParcel. createTypedArrayList returns null when the list
     * was written as null.
     */
    protected SpecialItemInfo(Parcel in) {
        this.ChargeDelay = in.readString();
        this.IsPay = in.readString();
        this.IsTeacher = in.readString();
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Framework entry point for rebuilding a SpecialItemInfo from parcelled data.
     */
    public static final Parcelable.Creator<SpecialItemInfo> CREATOR = new Parcelable.Creator<SpecialItemInfo>() {
        @Override
        public SpecialItemInfo createFromParcel(Parcel source) {
            return new SpecialItemInfo(source);
        }

        @Override
        public SpecialItemInfo[] newArray(int size) {
            return new SpecialItemInfo[size];
        }
    };
}
