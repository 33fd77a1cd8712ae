/*
 * Wraps a list of resource rows so the whole set can travel between Android components inside a
 * Parcel. writeToParcel hands the list to Parcel.writeTypedList, which calls each TableBean's
 * writeToParcel; reading runs back through the two CREATOR objects and the protected Parcel
 * constructors. A row's twelve Strings go out and come back in one fixed order, and that order
 * alone matches each written value to its field.
 */
package com.gardavio.eng100.listening.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResourceInfo implements Parcelable {

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean implements Parcelable {
        private String SCode;
        private String FCode;
        private String FTitle;
        private String SortNum;
        private String SCate;
        private String STitle;
        private String SThumbPic;
        private String SAudio;
        private String SText;
        private String AddTime;
        private String ShareUrl;
        private String ReadCount;

        public String getShareUrl() {
            return ShareUrl;
        }

        public void setShareUrl(String shareUrl) {
            ShareUrl = shareUrl;
        }

        public String getFTitle() {
            return FTitle;
        }

        public void setFTitle(String FTitle) {
            this.FTitle = FTitle;
        }

        public String getSCode() {
            return SCode;
        }

        public void setSCode(String SCode) {
            this.SCode = SCode;
        }

        public String getFCode() {
            return FCode;
        }

        public void setFCode(String FCode) {
            this.FCode = FCode;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getSCate() {
            return SCate;
        }

        public void setSCate(String SCate) {
            this.SCate = SCate;
        }

        public String getSTitle() {
            return STitle;
        }

        public void setSTitle(String STitle) {
            this.STitle = STitle;
        }

        public String getSThumbPic() {
            return SThumbPic;
        }

        public void setSThumbPic(String SThumbPic) {
            this.SThumbPic = SThumbPic;
        }

        public String getSAudio() {
            return SAudio;
        }

        public void setSAudio(String SAudio) {
            this.SAudio = SAudio;
        }

        public String getSText() {
            return SText;
        }

        public void setSText(String SText) {
            this.SText = SText;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        /**
         * Leaves all fields null; it must be declared explicitly because declaring the Parcel
         * constructor removes the implicit default one.
         */
        public TableBean() {
        }

        public String getReadCount() {
            return ReadCount;
        }

        public void setReadCount(String readCount) {
            ReadCount = readCount;
        }

        /**
         * Zero tells the framework the parcel holds no file descriptors, which fits because only
         * Strings are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes each value in field order, and writeString keeps null distinct from empty. For
         * example, a row with SCode "a" and ShareUrl unset writes "a" first and null eleventh, and
         * the constructor below reads them back into the same two fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.SCode);
            dest.writeString(this.FCode);
            dest.writeString(this.FTitle);
            dest.writeString(this.SortNum);
            dest.writeString(this.SCate);
            dest.writeString(this.STitle);
            dest.writeString(this.SThumbPic);
            dest.writeString(this.SAudio);
            dest.writeString(this.SText);
            dest.writeString(this.AddTime);
            dest.writeString(this.ShareUrl);
            dest.writeString(this.ReadCount);
        }

        /**
         * Must read in exactly the order writeToParcel writes; a new field has to go at the same
         * position in both, or every later value shifts into the wrong field.
         */
        protected TableBean(Parcel in) {
            this.SCode = in.readString();
            this.FCode = in.readString();
            this.FTitle = in.readString();
            this.SortNum = in.readString();
            this.SCate = in.readString();
            this.STitle = in.readString();
            this.SThumbPic = in.readString();
            this.SAudio = in.readString();
            this.SText = in.readString();
            this.AddTime = in.readString();
            this.ShareUrl = in.readString();
            this.ReadCount = in.readString();
        }

        /**
         * The framework looks up this public static field by the name CREATOR to rebuild rows;
         * newArray only allocates an empty array of the requested size.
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list size and then each row through its own writeToParcel; a null list is
        // recorded as null, so it reads back as null rather than as empty.
        dest.writeTypedList(this.Table);
    }

    public ResourceInfo() {
    }

    protected ResourceInfo(Parcel in) {
        // Rebuilds each element with TableBean.CREATOR into a new ArrayList, so the restored
        // object shares no rows with the one that was written.
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel source) {
            return new ResourceInfo(source);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };
}
