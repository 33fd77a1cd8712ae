/*
 * Parcelable list of talk sample rows, so the list and each of its rows can travel between Android
 * components inside a Parcel. The outer object writes its Table as a typed list and rebuilds it
 * with TableBean.CREATOR. Each row writes eighteen string fields in one fixed sequence, and its
 * Parcel constructor reads them back in that same sequence. Row values, including marks and flags,
 * are strings, and each row can also carry a ZipProgress that lives only in memory.
 */
package com.wh.listen.talk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.util.List;

public class ListenTalkSampleBean implements Parcelable {

    /**
     * Starts null; if it is written while still null, writeTypedList records a length of -1 and
     * createTypedArrayList returns null rather than an empty list.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * No row holds a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each row is written through its own writeToParcel; the Parcel constructor must read the
        // list back with TableBean.CREATOR so the rows return as the same type and in the same
        // order.
        dest.writeTypedList(this.Table);
    }

    /**
     * Public no-argument constructor; Table stays null until it is set.
     */
    public ListenTalkSampleBean() {

    }

    /**
     * Protected, and reached through CREATOR.createFromParcel when Android rebuilds an instance.
     */
    protected ListenTalkSampleBean(Parcel in) {
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Android looks up a static field named exactly CREATOR to rebuild instances; newArray lets it
     * allocate typed arrays of this class.
     */
    public static final Parcelable.Creator<ListenTalkSampleBean> CREATOR = new Parcelable.Creator<ListenTalkSampleBean>() {
        @Override
        public ListenTalkSampleBean createFromParcel(Parcel source) {
            return new ListenTalkSampleBean(source);
        }

        @Override
        public ListenTalkSampleBean[] newArray(int size) {
            return new ListenTalkSampleBean[size];
        }
    };

    /**
     * One sample row. Marks, levels and flags are all strings, so any arithmetic or yes/no test
     * needs parsing plus handling for null.
     */
    public static class TableBean implements Parcelable {

        private String QCode;
        private String QPart;
        private String QTitle;//标题
        private String FullMark;//满分（字符串）
        private String UserMark;//成绩（字符串）
        private String UserSLevel;//等级
        private String IsAnswered;//是否回答

        /**
         * The three Answer fields are the last three values in the parcel, after the other
         * fifteen. A new field has to be added to writeToParcel and to the Parcel constructor at
         * the same position.
         */
        private String AnswerCode;
        private String AnswerDate;
        private String AnswerInfo;


        public String getAnswerCode() {
            return AnswerCode;
        }

        public void setAnswerCode(String answerCode) {
            AnswerCode = answerCode;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public void setAnswerDate(String answerDate) {
            AnswerDate = answerDate;
        }

        public String getUserMark() {
            return UserMark;
        }

        public void setUserMark(String userMark) {
            UserMark = userMark;
        }

        public String getUserSLevel() {
            return UserSLevel;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public void setIsAnswered(String isAnswered) {
            IsAnswered = isAnswered;
        }

        public void setUserSLevel(String userSLevel) {
            UserSLevel = userSLevel;
        }

        public String getAnswerInfo() {
            return AnswerInfo;
        }

        public void setAnswerInfo(String answerInfo) {
            AnswerInfo = answerInfo;
        }

        public String getQTitle() {
            return QTitle;
        }

        public void setQTitle(String qTitle) {
            QTitle = qTitle;
        }

        public String getFullMark() {
            return FullMark;
        }

        public void setFullMark(String fullMark) {
            FullMark = fullMark;
        }

        public ZipProgress getZipProgress() {
            return zipProgress;
        }

        public void setZipProgress(ZipProgress zipProgress) {
            this.zipProgress = zipProgress;
        }

        public String getQCode() {
            return QCode;
        }

        public void setQCode(String QCode) {
            this.QCode = QCode;
        }

        public String getQPart() {
            return QPart;
        }

        public void setQPart(String QPart) {
            this.QPart = QPart;
        }

        public String getQInfo() {
            return QInfo;
        }

        public void setQInfo(String QInfo) {
            this.QInfo = QInfo;
        }

        public String getQHash() {
            return QHash;
        }

        public void setQHash(String QHash) {
            this.QHash = QHash;
        }

        /**
         * These fields are declared after the accessors. Declaration order has no effect here,
         * because the Parcel layout is set only by the write and read sequences below.
         */
        private String QInfo;
        private String QHash;
        private String FilePath;

        private String SortNum;
        private String IsCharge;//是否收费
        private String CreateDate;
        private String ModifyDate;
        private String IsDel;

        /**
         * Held only in memory: it is neither written to nor read from the Parcel, so a row rebuilt
         * from a Parcel has zipProgress null.
         */
        private ZipProgress zipProgress;

        public String getFilePath() {
            return FilePath;
        }

        public void setFilePath(String FilePath) {
            this.FilePath = FilePath;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getIsCharge() {
            return IsCharge;
        }

        public void setIsCharge(String IsCharge) {
            this.IsCharge = IsCharge;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCreateDate(String CreateDate) {
            this.CreateDate = CreateDate;
        }

        public String getModifyDate() {
            return ModifyDate;
        }

        public void setModifyDate(String ModifyDate) {
            this.ModifyDate = ModifyDate;
        }

        public String getIsDel() {
            return IsDel;
        }

        public void setIsDel(String IsDel) {
            this.IsDel = IsDel;
        }

        /**
         * Empty constructor for building rows in code; every field starts null.
         */
        public TableBean() {
        }

        /**
         * No file descriptors are held, so 0 is reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes eighteen strings. writeString accepts null, so unset fields come back as null.
         * This sequence is the data layout, so it must stay exactly in step with the Parcel
         * constructor below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.QCode);
            dest.writeString(this.QTitle);
            dest.writeString(this.QInfo);
            dest.writeString(this.QHash);
            dest.writeString(this.FilePath);
            dest.writeString(this.SortNum);
            dest.writeString(this.IsCharge);
            dest.writeString(this.QPart);
            dest.writeString(this.CreateDate);
            dest.writeString(this.ModifyDate);
            dest.writeString(this.IsDel);
            dest.writeString(this.UserMark);
            dest.writeString(this.FullMark);
            dest.writeString(this.UserSLevel);
            dest.writeString(this.IsAnswered);
            dest.writeString(this.AnswerInfo);

            dest.writeString(this.AnswerCode);
            dest.writeString(this.AnswerDate);
        }

        /**
         * Reads the strings in exactly the order writeToParcel wrote them. A missing or swapped
         * read shifts every later value into the wrong field: for example, dropping the QHash read
         * would load the stored QHash text into FilePath and push each following value one field
         * further along.
         */
        protected TableBean(Parcel in) {
            this.QCode = in.readString();
            this.QTitle = in.readString();
            this.QInfo = in.readString();
            this.QHash = in.readString();
            this.FilePath = in.readString();
            this.SortNum = in.readString();
            this.IsCharge = in.readString();
            this.QPart = in.readString();
            this.CreateDate = in.readString();
            this.ModifyDate = in.readString();
            this.IsDel = in.readString();

            this.UserMark = in.readString();
            this.FullMark = in.readString();
            this.UserSLevel = in.readString();
            this.IsAnswered = in.readString();
            this.AnswerInfo = in.readString();

            this.AnswerCode = in.readString();
            this.AnswerDate = in.readString();


        }

        /**
         * The creator that createTypedArrayList uses when the outer bean rebuilds its Table list.
         */
        public static final Creator<TableBean> CREATOR = new Creator<TableBean>() {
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
}
