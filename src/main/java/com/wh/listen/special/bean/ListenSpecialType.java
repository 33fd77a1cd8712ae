/*
 * Holds a list of category rows, each with an id, a grade, a grade label and a type label. Only
 * the rows implement Parcelable, so they can travel in an Intent or Bundle; the wrapper cannot.
 */
package com.wh.listen.special.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 听力专项分类（/ListenSpecial/GetSpecialCate/ 的 Data）：每行是一个年级下的一个题型
 */
public class ListenSpecialType {

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    public static class TableBean implements Parcelable {

        private String ID;
        private String Grade;
        private String GradeStr;
        private String TypeStr;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getGrade() {
            return Grade;
        }

        public void setGrade(String grade) {
            Grade = grade;
        }

        public String getGradeStr() {
            return GradeStr;
        }

        public void setGradeStr(String gradeStr) {
            GradeStr = gradeStr;
        }

        public String getTypeStr() {
            return TypeStr;
        }

        public void setTypeStr(String typeStr) {
            TypeStr = typeStr;
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The four strings are written in a fixed order that the Parcel constructor reads back in
         * the same order. A field added to one side but not the other shifts every later read.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ID);
            dest.writeString(this.Grade);
            dest.writeString(this.GradeStr);
            dest.writeString(this.TypeStr);
        }

        /**
         * Leaves all four fields null until the setters fill them.
         */
        public TableBean() {
        }

        /**
         * writeString accepts null and readString returns it, so null fields survive the round
         * trip.
         */
        protected TableBean(Parcel in) {
            this.ID = in.readString();
            this.Grade = in.readString();
            this.GradeStr = in.readString();
            this.TypeStr = in.readString();
        }

        /**
         * Android finds this public static field by the name CREATOR when it rebuilds rows from a
         * Parcel.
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
