/*
 * Holds a list of units, each with its name and code, the path and hash of its downloadable file,
 * and the learner's answer state for it. Only TableBean is Parcelable; the outer wrapper just
 * carries the Table list. Nine string fields go into a parcel in a fixed order, while the attached
 * ZipProgress is kept in memory only and is null in any copy rebuilt from a Parcel.
 */
package com.wh.listen.special.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.util.List;

public class ListenSpecialUnit {

    /**
     * The rows this wrapper holds; null until set.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * One unit row, parcelled on its own since the wrapper is not Parcelable.
     */
    public static class TableBean implements Parcelable {

        private String UnitCode;
        private String UnitName;
        private String FilePath;
        private String FileHash;//压缩包文件签名
        /**
         * Kept as text, as are RightRate and AnswerDate; no parsing or range check is done here.
         */
        private String IsAnswered;
        private String RightRate;
        private String AnswerCode;
        private String AnswerInfo;
        private String AnswerDate;

        /**
         * Not written by writeToParcel nor read by the Parcel constructor, so it does not survive
         * a parcel round trip.
         */
        private ZipProgress zipProgress;

        public ZipProgress getZipProgress() {
            return zipProgress;
        }

        public void setZipProgress(ZipProgress zipProgress) {
            this.zipProgress = zipProgress;
        }

        public String getUnitCode() {
            return UnitCode;
        }

        public void setUnitCode(String UnitCode) {
            this.UnitCode = UnitCode;
        }

        public String getUnitName() {
            return UnitName;
        }

        public void setUnitName(String UnitName) {
            this.UnitName = UnitName;
        }

        public String getFilePath() {
            return FilePath;
        }

        public void setFilePath(String FilePath) {
            this.FilePath = FilePath;
        }

        public String getFileHash() {
            return FileHash;
        }

        public void setFileHash(String fileHash) {
            FileHash = fileHash;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public void setIsAnswered(String IsAnswered) {
            this.IsAnswered = IsAnswered;
        }

        public String getRightRate() {
            return RightRate;
        }

        public void setRightRate(String RightRate) {
            this.RightRate = RightRate;
        }

        public String getAnswerCode() {
            return AnswerCode;
        }

        public void setAnswerCode(String AnswerCode) {
            this.AnswerCode = AnswerCode;
        }

        public String getAnswerInfo() {
            return AnswerInfo;
        }

        public void setAnswerInfo(String AnswerInfo) {
            this.AnswerInfo = AnswerInfo;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public void setAnswerDate(String AnswerDate) {
            this.AnswerDate = AnswerDate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the nine strings in declaration order; zipProgress is left out.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.UnitCode);
            dest.writeString(this.UnitName);
            dest.writeString(this.FilePath);
            dest.writeString(this.FileHash);
            dest.writeString(this.IsAnswered);
            dest.writeString(this.RightRate);
            dest.writeString(this.AnswerCode);
            dest.writeString(this.AnswerInfo);
            dest.writeString(this.AnswerDate);
        }

        public TableBean() {
        }

        /**
         * Reads the strings in the same order writeToParcel used; any change to one side must be
         * made to the other.
         */
        protected TableBean(Parcel in) {
            this.UnitCode = in.readString();
            this.UnitName = in.readString();
            this.FilePath = in.readString();
            this.FileHash = in.readString();
            this.IsAnswered = in.readString();
            this.RightRate = in.readString();
            this.AnswerCode = in.readString();
            this.AnswerInfo = in.readString();
            this.AnswerDate = in.readString();
        }

        /**
         * Rebuilds a TableBean from a Parcel through the protected constructor.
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
}
