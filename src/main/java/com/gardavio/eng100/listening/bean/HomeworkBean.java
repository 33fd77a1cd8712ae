/*
 * Carries a list of TableBean records, each with 24 string fields, and lets both the wrapper and
 * each record be written to and rebuilt from an Android Parcel. The wrapper writes only its list
 * via writeTypedList, which calls each TableBean's writeToParcel in turn. Reading goes back
 * through CREATOR, the Parcel constructor, createTypedArrayList and TableBean.CREATOR. Both
 * classes depend on reading values in exactly the order they were written.
 */
package com.gardavio.eng100.listening.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeworkBean implements Parcelable {

    /**
     * The only state carried through the Parcel. A null list survives the round trip as null, and
     * an empty list stays empty.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    @Override
    public int describeContents() {
        // Zero because the records hold no file descriptors; only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list length and then each element's fields. A null list is written as a
        // length of -1, and element order is kept, so index 0 is still index 0 after unparceling.
        dest.writeTypedList(Table);
    }

    /**
     * Empty instance for filling through setters; Table starts null.
     */
    public HomeworkBean() {
    }

    protected HomeworkBean(Parcel in) {
        // Must mirror writeToParcel: reads the length written there and builds each element
        // through TableBean.CREATOR, returning null if -1 was written.
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Required by the Parcelable contract. Android looks it up by this exact name as a static
     * field, so it must stay public static final and be named CREATOR.
     */
    public static final Parcelable.Creator<HomeworkBean> CREATOR = new Parcelable.Creator<HomeworkBean>() {
        @Override
        public HomeworkBean createFromParcel(Parcel source) {
            return new HomeworkBean(source);
        }

        @Override
        public HomeworkBean[] newArray(int size) {
            // Creates an array of nulls of the requested size for the caller to fill.
            return new HomeworkBean[size];
        }
    };

    /**
     * One record in Table. All values are strings, so numbers and flags such as FullMark or
     * IsAnswered must be parsed by the caller.
     */
    public static class TableBean implements Parcelable {

        private String WorkID;
        private String WorkType;
        private String ModuleName;
        private String BookCode;
        private String SpecialCateID;
        private String SpecialItemID;
        private String SpecialItemName;
        private String OralPart;
        private String QuestionTitle;
        private String FullMark;
        private String SortID;
        private String Status;
        private String EndTime;
        private String BeginTime;
        private String CreateTime;
        private String IsAnswered;
        private String AnswerInfo;
        private String AnswerDate;
        private String AnswerCode;
        private String RightRate;
        private String UserMark;
        private String UserLevel;
        private String UserRanking;
        private String DataStatus;

        public String getAnswerCode() {
            return AnswerCode;
        }

        public void setAnswerCode(String answerCode) {
            // No this. is needed because the parameter differs from the field in case. Renaming
            // the parameter to AnswerCode would turn this into a self-assignment and leave the
            // field null.
            AnswerCode = answerCode;
        }

        public String getDataStatus() {
            return DataStatus;
        }

        public void setDataStatus(String dataStatus) {
            DataStatus = dataStatus;
        }

        public String getBeginTime() {
            return BeginTime;
        }

        public void setBeginTime(String beginTime) {
            BeginTime = beginTime;
        }

        public String getUserLevel() {
            return UserLevel;
        }

        public void setUserLevel(String userLevel) {
            UserLevel = userLevel;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public void setAnswerDate(String answerDate) {
            AnswerDate = answerDate;
        }

        public String getAnswerInfo() {
            return AnswerInfo;
        }

        public void setAnswerInfo(String answerInfo) {
            AnswerInfo = answerInfo;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public void setIsAnswered(String isAnswered) {
            IsAnswered = isAnswered;
        }

        public String getWorkID() {
            return WorkID;
        }

        public void setWorkID(String WorkID) {
            this.WorkID = WorkID;
        }

        public String getWorkType() {
            return WorkType;
        }

        public void setWorkType(String WorkType) {
            this.WorkType = WorkType;
        }

        public String getModuleName() {
            return ModuleName;
        }

        public void setModuleName(String ModuleName) {
            this.ModuleName = ModuleName;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public String getSpecialCateID() {
            return SpecialCateID;
        }

        public void setSpecialCateID(String SpecialCateID) {
            this.SpecialCateID = SpecialCateID;
        }

        public String getSpecialItemID() {
            return SpecialItemID;
        }

        public void setSpecialItemID(String SpecialItemID) {
            this.SpecialItemID = SpecialItemID;
        }

        public String getSpecialItemName() {
            return SpecialItemName;
        }

        public void setSpecialItemName(String SpecialItemName) {
            this.SpecialItemName = SpecialItemName;
        }

        public String getOralPart() {
            return OralPart;
        }

        public void setOralPart(String OralPart) {
            this.OralPart = OralPart;
        }

        public String getQuestionTitle() {
            return QuestionTitle;
        }

        public void setQuestionTitle(String QuestionTitle) {
            this.QuestionTitle = QuestionTitle;
        }

        public String getFullMark() {
            return FullMark;
        }

        public void setFullMark(String FullMark) {
            this.FullMark = FullMark;
        }

        public String getSortID() {
            return SortID;
        }

        public void setSortID(String SortID) {
            this.SortID = SortID;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String EndTime) {
            this.EndTime = EndTime;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getRightRate() {
            return RightRate;
        }

        public void setRightRate(String RightRate) {
            this.RightRate = RightRate;
        }

        public String getUserMark() {
            return UserMark;
        }

        public void setUserMark(String UserMark) {
            this.UserMark = UserMark;
        }

        public String getUserRanking() {
            return UserRanking;
        }

        public void setUserRanking(String UserRanking) {
            this.UserRanking = UserRanking;
        }

        /**
         * Lets records be built field by field through setters, alongside the Parcel constructor;
         * all fields start null.
         */
        public TableBean() {
        }

        /**
         * Reads 24 strings in the same order writeToParcel writes them, which is the field
         * declaration order. A Parcel carries no field names, so if a new field is read at a
         * different position than it is written, every later field shifts. For example, reading a
         * new field before EndTime but writing it after DataStatus would put the EndTime value
         * into the new field, the BeginTime value into EndTime, and so on down the list.
         */
        protected TableBean(Parcel in) {
            this.WorkID = in.readString();
            this.WorkType = in.readString();
            this.ModuleName = in.readString();
            this.BookCode = in.readString();
            this.SpecialCateID = in.readString();
            this.SpecialItemID = in.readString();
            this.SpecialItemName = in.readString();
            this.OralPart = in.readString();
            this.QuestionTitle = in.readString();
            this.FullMark = in.readString();
            this.SortID = in.readString();
            this.Status = in.readString();
            this.EndTime = in.readString();
            this.BeginTime = in.readString();
            this.CreateTime = in.readString();
            this.IsAnswered = in.readString();
            this.AnswerInfo = in.readString();
            this.AnswerDate = in.readString();
            this.AnswerCode = in.readString();
            this.RightRate = in.readString();
            this.UserMark = in.readString();
            this.UserLevel = in.readString();
            this.UserRanking = in.readString();
            // Last value read. A new field added after it must also be written after DataStatus.
            this.DataStatus = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null and marks it so that readString returns null, which lets
            // records with unset fields round-trip unchanged.
            dest.writeString(this.WorkID);
            dest.writeString(this.WorkType);
            dest.writeString(this.ModuleName);
            dest.writeString(this.BookCode);
            dest.writeString(this.SpecialCateID);
            dest.writeString(this.SpecialItemID);
            dest.writeString(this.SpecialItemName);
            dest.writeString(this.OralPart);
            dest.writeString(this.QuestionTitle);
            dest.writeString(this.FullMark);
            dest.writeString(this.SortID);
            dest.writeString(this.Status);
            dest.writeString(this.EndTime);
            dest.writeString(this.BeginTime);
            dest.writeString(this.CreateTime);
            dest.writeString(this.IsAnswered);
            dest.writeString(this.AnswerInfo);
            dest.writeString(this.AnswerDate);
            dest.writeString(this.AnswerCode);
            dest.writeString(this.RightRate);
            dest.writeString(this.UserMark);
            dest.writeString(this.UserLevel);
            dest.writeString(this.UserRanking);
            // Must stay the 24th write to match the read order in the Parcel constructor.
            dest.writeString(this.DataStatus);
        }

        /**
         * Used by HomeworkBean's Parcel constructor, through createTypedArrayList, to rebuild each
         * element.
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
