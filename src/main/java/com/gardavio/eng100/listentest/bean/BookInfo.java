/*
 * Holds a parcelable list of books. BookInfo wraps a list of TableBean rows, and each row holds a
 * book's string fields plus some local download state. BookInfo writes its list with
 * writeTypedList and rebuilds it through TableBean.CREATOR, so passing a BookInfo through a Parcel
 * copies every row's strings in one fixed order. The download fields zipProgress, isLoading and
 * isReDownload are not parcelled and come back at their defaults.
 */
package com.gardavio.eng100.listentest.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.util.List;

public class BookInfo implements Parcelable{

    /**
     * May be null. writeTypedList writes a null list as a length of -1, and createTypedArrayList
     * turns that back into null, so null survives a round trip as null rather than as an empty
     * list.
     */
    private List<TableBean> Table;

    /**
     * Returns the stored list itself rather than a copy, so a caller that changes it changes this
     * object.
     */
    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    @Override
    public int describeContents() {
        // 0 tells the Parcel framework that these objects carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written by its own writeToParcel, so the element layout here must match
        // what createTypedArrayList reads back in the Parcel constructor.
        dest.writeTypedList(this.Table);
    }

    public BookInfo() {
    }

    /**
     * Used only by CREATOR. It reads the list with TableBean.CREATOR, the counterpart of
     * writeTypedList above.
     */
    protected BookInfo(Parcel in) {
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Android looks up this static field by name to rebuild a BookInfo from a Parcel, for example
     * when one is put in an Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel source) {
            return new BookInfo(source);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };

    /**
     * One book row. It has string fields mirrored by getters and setters, plus three fields of
     * local download state that are never parcelled.
     */
    public static class TableBean implements Parcelable{

        private String BookCode;
        private String BookName;
        private String SubjectCount;
        /**
         * Two image fields exist side by side. getPicture prefers PicTure and falls back to
         * Picture.
         */
        private String Picture;
        private String PicTure;
        private String BookType;
        private String BookCate;
        private String Year;
        private String AnswerDate;
        private String AnsweredCount;
        private String TitleText;
        private String IsAnswered;
        private String Purchased;
        private String ShowWeChat;
        private String Term;
        private String Grade;
        private String IsOnLine;
        private String IsCharge;
        private String Price;
        private String ChargeDelay;
        private String IsPay;
        private String AddDate;
        private String SortNum;
        private String FileUrl;
        private String Status;
        private String FileHash;
        private String Descript;
        private String Title;
        private String BookUrl;
        /**
         * Not written to the Parcel, so a copy made through CREATOR has a null zipProgress.
         */
        private ZipProgress zipProgress;
        /**
         * Like isReDownload below, this flag is not parcelled and is false on a copy made through
         * CREATOR.
         */
        private boolean isLoading = false;
        private boolean isReDownload = false;


        /**
         * BookUrl is the last string written to the Parcel and the last one read back.
         */
        public String getBookUrl() {
            return BookUrl;
        }

        public void setBookUrl(String bookUrl) {
            BookUrl = bookUrl;
        }

        public String getPicture() {
            // TextUtils.isEmpty treats null and empty alike. With PicTure null or empty and
            // Picture "a.png", the result is "a.png". With PicTure "b.png", the result is "b.png"
            // whatever Picture holds.
            return !TextUtils.isEmpty(PicTure) ? PicTure : Picture;
        }

        public String getBookCate() {
            return BookCate;
        }

        public void setBookCate(String bookCate) {
            BookCate = bookCate;
        }

        /**
         * Sets only Picture, and PicTure has no setter. When PicTure is already non-empty, this
         * call does not change what getPicture returns.
         */
        public void setPicture(String picture) {
            Picture = picture;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getDescript() {
            return Descript;
        }

        public void setDescript(String descript) {
            Descript = descript;
        }

        public String getShowWeChat() {
            return ShowWeChat;
        }

        public void setShowWeChat(String showWeChat) {
            ShowWeChat = showWeChat;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public void setIsAnswered(String isAnswered) {
            IsAnswered = isAnswered;
        }

        public String getAnsweredCount() {
            return AnsweredCount;
        }

        public void setAnsweredCount(String answeredCount) {
            AnsweredCount = answeredCount;
        }

        public String getTitleText() {
            return TitleText;
        }

        public void setTitleText(String titleText) {
            TitleText = titleText;
        }

        public String getPurchased() {
            return Purchased;
        }

        public void setPurchased(String purchased) {
            Purchased = purchased;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public void setAnswerDate(String answerDate) {
            AnswerDate = answerDate;
        }

        public boolean isReDownload() {
            return isReDownload;
        }

        public void setReDownload(boolean reDownload) {
            isReDownload = reDownload;
        }

        public ZipProgress getZipProgress() {
            return zipProgress;
        }

        public void setZipProgress(ZipProgress zipProgress) {
            this.zipProgress = zipProgress;
        }

        public boolean isLoading() {
            return isLoading;
        }

        public void setLoading(boolean loading) {
            isLoading = loading;
        }

        public String getFileHash() {
            return FileHash;
        }

        public void setFileHash(String fileHash) {
            FileHash = fileHash;
        }

        public String getSubjectCount() {
            return SubjectCount;
        }

        public void setSubjectCount(String SubjectCount) {
            this.SubjectCount = SubjectCount;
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

        public String getGrade() {
            return Grade;
        }

        public void setGrade(String Grade) {
            this.Grade = Grade;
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

        public String getAddDate() {
            return AddDate;
        }

        public void setAddDate(String AddDate) {
            this.AddDate = AddDate;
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

        /**
         * Leaves every string null and both flags false, for building rows through setters instead
         * of from a Parcel.
         */
        public TableBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes 29 strings in a fixed order that the Parcel constructor reads back one for one. A
         * new field must go at the same position in both methods, or every later field shifts.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.BookCode);
            dest.writeString(this.BookName);
            dest.writeString(this.SubjectCount);
            dest.writeString(this.Picture);
            dest.writeString(this.PicTure);
            dest.writeString(this.BookType);
            dest.writeString(this.BookCate);
            dest.writeString(this.Year);
            dest.writeString(this.AnswerDate);
            dest.writeString(this.AnsweredCount);
            dest.writeString(this.TitleText);
            dest.writeString(this.IsAnswered);
            dest.writeString(this.ShowWeChat);
            dest.writeString(this.Term);
            dest.writeString(this.Grade);
            dest.writeString(this.IsOnLine);
            dest.writeString(this.IsCharge);
            dest.writeString(this.Price);
            dest.writeString(this.ChargeDelay);
            dest.writeString(this.IsPay);
            dest.writeString(this.AddDate);
            dest.writeString(this.SortNum);
            dest.writeString(this.FileUrl);
            dest.writeString(this.Status);
            dest.writeString(this.FileHash);
            // Purchased is written after FileHash rather than in declaration order, and the
            // constructor reads it at the same point.
            dest.writeString(this.Purchased);
            dest.writeString(this.Descript);
            dest.writeString(this.Title);
            dest.writeString(this.BookUrl);
        }

        /**
         * Mirrors writeToParcel. Each readString takes the next string in sequence, so a reordered
         * read puts values into the wrong fields rather than failing.
         */
        protected TableBean(Parcel in) {
            this.BookCode = in.readString();
            this.BookName = in.readString();
            this.SubjectCount = in.readString();
            this.Picture = in.readString();
            this.PicTure = in.readString();
            this.BookType = in.readString();
            this.BookCate = in.readString();
            this.Year = in.readString();
            this.AnswerDate = in.readString();
            this.AnsweredCount = in.readString();
            this.TitleText = in.readString();
            this.IsAnswered = in.readString();
            this.ShowWeChat = in.readString();
            this.Term = in.readString();
            this.Grade = in.readString();
            this.IsOnLine = in.readString();
            this.IsCharge = in.readString();
            this.Price = in.readString();
            this.ChargeDelay = in.readString();
            this.IsPay = in.readString();
            this.AddDate = in.readString();
            this.SortNum = in.readString();
            this.FileUrl = in.readString();
            this.Status = in.readString();
            this.FileHash = in.readString();
            this.Purchased = in.readString();
            this.Descript = in.readString();
            this.Title = in.readString();
            this.BookUrl = in.readString();
        }

        /**
         * Android finds this static field by name when it unparcels a TableBean. BookInfo's
         * createTypedArrayList also uses it for each element.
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
