/*
 * Holds a download URL, three flags kept as strings (teacher, payment, charge delay) and a table
 * of entries. Each TableBean entry carries codes, title and sort text and audio, file path, config
 * and hash, and answer details and marks. An entry also holds a ZipProgress and a loading flag
 * that are not written to a Parcel. The outer class is a plain holder and is not Parcelable.
 * TableBean is Parcelable, and its writer and reader move 22 string fields in one fixed order.
 */
package com.gardavio.eng100.listentest.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.util.List;

public class SampleInfo {

    /**
     * IsTeacher, IsPay and ChargeDelay are strings, not booleans or numbers, so callers compare
     * their text. This class does not interpret them.
     */
    private String DownLoadFileUrl;
    private String IsTeacher;
    private String IsPay;
    private String ChargeDelay;
    /**
     * Stays null until setTable runs or a deserializer fills it. getTable returns this same list
     * reference, so changes made through it change this object.
     */
    private List<TableBean> Table;

    public String getDownLoadFileUrl() {
        return DownLoadFileUrl;
    }

    public void setDownLoadFileUrl(String DownLoadFileUrl) {
        this.DownLoadFileUrl = DownLoadFileUrl;
    }

    public String getIsTeacher() {
        return IsTeacher;
    }

    public void setIsTeacher(String IsTeacher) {
        this.IsTeacher = IsTeacher;
    }

    public List<TableBean> getTable() {
        return Table;
    }

    public String getIsPay() {
        return IsPay;
    }

    public void setIsPay(String isPay) {
        IsPay = isPay;
    }

    public String getChargeDelay() {
        return ChargeDelay;
    }

    public void setChargeDelay(String chargeDelay) {
        ChargeDelay = chargeDelay;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * One entry of the table. All stored business values are strings, including StuCount and Rate,
     * so any numeric use needs parsing first.
     */
    public static class TableBean implements Parcelable {

        private String QCode;
        private String QType;
        private String BookCode;
        private String Rate;
        private String StuCount;
        private String AnswerInfo;
        private String TitleAudio;
        private String TitleText;
        private String SortAudio;
        private String SortText;
        private String FilePath;
        private String FileConfig;
        private String IsCharge;
        private String SortNum;
        private String FileHash;
        /**
         * Not written to the Parcel, so a TableBean rebuilt from one starts with zipProgress null.
         */
        private ZipProgress zipProgress;
        private String UserMark;
        private String IsAnswered;
        private String AnswerType;
        private String AnswerCode;
        private String AnswerDate;
        private String Version;
        private String IsExamine;

        public String getIsExamine() {
            return IsExamine;
        }

        public void setIsExamine(String IsExamine) {
            this.IsExamine = IsExamine;
        }

        public String getVersion() {
            return Version;
        }

        public void setVersion(String version) {
            Version = version;
        }

        public String getUserMark() {
            return UserMark;
        }

        public void setUserMark(String userMark) {
            UserMark = userMark;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public void setIsAnswered(String isAnswered) {
            IsAnswered = isAnswered;
        }

        public String getAnswerType() {
            return AnswerType;
        }

        public void setAnswerType(String answerType) {
            AnswerType = answerType;
        }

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

        public String getStuCount() {
            return StuCount;
        }

        public void setStuCount(String stuCount) {
            StuCount = stuCount;
        }

        public ZipProgress getZipProgress() {
            return zipProgress;
        }

        public void setZipProgress(ZipProgress zipProgress) {
            this.zipProgress = zipProgress;
        }

        public String getFileHash() {
            return FileHash;
        }

        public void setFileHash(String fileHash) {
            FileHash = fileHash;
        }

        public boolean isLoading() {
            return isLoading;
        }

        public void setLoading(boolean loading) {
            isLoading = loading;
        }

        /**
         * Starts false and is not written to the Parcel, so an entry rebuilt from a Parcel always
         * reports not loading.
         */
        private boolean isLoading = false;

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

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public String getAnswerInfo() {
            return AnswerInfo;
        }

        public void setAnswerInfo(String AnswerInfo) {
            this.AnswerInfo = AnswerInfo;
        }

        public String getTitleAudio() {
            return TitleAudio;
        }

        public void setTitleAudio(String TitleAudio) {
            this.TitleAudio = TitleAudio;
        }

        public String getTitleText() {
            return TitleText;
        }

        public void setTitleText(String TitleText) {
            this.TitleText = TitleText;
        }

        public String getSortAudio() {
            return SortAudio;
        }

        public void setSortAudio(String SortAudio) {
            this.SortAudio = SortAudio;
        }

        public String getSortText() {
            return SortText;
        }

        public void setSortText(String SortText) {
            this.SortText = SortText;
        }

        public String getFilePath() {
            return FilePath;
        }

        public void setFilePath(String FilePath) {
            this.FilePath = FilePath;
        }

        public String getFileConfig() {
            return FileConfig;
        }

        public void setFileConfig(String FileConfig) {
            this.FileConfig = FileConfig;
        }

        public String getIsCharge() {
            return IsCharge;
        }

        public void setIsCharge(String IsCharge) {
            this.IsCharge = IsCharge;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getRate() {
            return Rate;
        }

        public void setRate(String Rate) {
            this.Rate = Rate;
        }

        /**
         * Used when an entry is built by hand or by a deserializer. Every field starts null except
         * isLoading, which starts false.
         */
        public TableBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.QCode);
            dest.writeString(this.QType);
            dest.writeString(this.Rate);
            dest.writeString(this.StuCount);
            dest.writeString(this.BookCode);
            dest.writeString(this.AnswerInfo);
            dest.writeString(this.TitleAudio);
            dest.writeString(this.TitleText);
            dest.writeString(this.SortAudio);
            dest.writeString(this.SortText);
            dest.writeString(this.FilePath);
            dest.writeString(this.FileConfig);
            dest.writeString(this.IsCharge);
            dest.writeString(this.SortNum);
            dest.writeString(this.FileHash);
            dest.writeString(this.UserMark);
            dest.writeString(this.IsAnswered);
            dest.writeString(this.AnswerType);
            dest.writeString(this.AnswerCode);
            dest.writeString(this.AnswerDate);
            dest.writeString(this.Version);
            dest.writeString(this.IsExamine);
        }

        /**
         * Reads 22 strings in the writer's order. The Parcel holds no names, so one missing read
         * would shift every later value; FileHash, for example, would land in UserMark.
         */
        protected TableBean(Parcel in) {
            this.QCode = in.readString();
            this.QType = in.readString();
            this.Rate = in.readString();
            this.StuCount = in.readString();
            this.BookCode = in.readString();
            this.AnswerInfo = in.readString();
            this.TitleAudio = in.readString();
            this.TitleText = in.readString();
            this.SortAudio = in.readString();
            this.SortText = in.readString();
            this.FilePath = in.readString();
            this.FileConfig = in.readString();
            this.IsCharge = in.readString();
            this.SortNum = in.readString();
            this.FileHash = in.readString();
            this.UserMark = in.readString();
            this.IsAnswered = in.readString();
            this.AnswerType = in.readString();
            this.AnswerCode = in.readString();
            this.AnswerDate = in.readString();
            this.Version = in.readString();
            this.IsExamine = in.readString();
        }

        /**
         * Must keep the name CREATOR and stay public static final, because Android finds it by
         * that name when reading a TableBean or a typed list of them from a Parcel.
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
