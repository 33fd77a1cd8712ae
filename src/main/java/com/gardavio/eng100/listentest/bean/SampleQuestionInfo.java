/*
 * Holds one sample-question payload as a tree of plain beans: a download URL and a list of
 * TableBean topic entries, each carrying text, path and audio fields and its own list of
 * QuestionListBean questions. All three levels implement Parcelable, so the whole tree can be
 * written into an Android Parcel and rebuilt. At each level, writeToParcel and the Parcel
 * constructor must handle fields in exactly the same order. Besides storing and parcelling values,
 * the only behaviour is QuestionListBean.setSelectorAnswer, which stores a chosen answer and
 * recomputes IsCorrect from RightAnswer. A non-empty answer calls RightAnswer.trim(), so
 * RightAnswer needs to be set before an answer is recorded.
 */
package com.gardavio.eng100.listentest.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Top-level container whose two fields stay null until a setter runs or they are read from a
 * parcel; Table is parcelled as a typed list and rebuilt through TableBean.CREATOR.
 */
public class SampleQuestionInfo implements Parcelable {
    private String DownLoadFileUrl;
    /**
     * A null Table stays null through a parcel round trip: writeTypedList marks a null list with
     * -1, and createTypedArrayList returns null for that marker.
     */
    private List<TableBean> Table;

    public String getDownLoadFileUrl() {
        return DownLoadFileUrl;
    }

    public void setDownLoadFileUrl(String downLoadFileUrl) {
        DownLoadFileUrl = downLoadFileUrl;
    }

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * One topic entry. It is a static nested class, so it holds no reference to an enclosing
     * SampleQuestionInfo and can be parcelled on its own through its CREATOR. It also implements
     * Serializable, which the outer class does not.
     */
    public static class TableBean implements Parcelable,Serializable {
        private String TopicCode;
        private String QCode;
        private String Section;
        private String TopicText;
        private String TopicTextPath;
        private String TopicAudio;
        private String TitleText;
        private String TitleTextPath;
        private String TitleAudio;
        private String SortNum;  //排序号
        /**
         * Parcelled with writeList/readList rather than the typed-list calls used for Table, so
         * its null handling differs (see the Parcel constructor).
         */
        private List<QuestionListBean> QuestionList;

        public String getTopicCode() {
            return TopicCode;
        }

        public void setTopicCode(String TopicCode) {
            this.TopicCode = TopicCode;
        }

        public String getQCode() {
            return QCode;
        }

        public void setQCode(String QCode) {
            this.QCode = QCode;
        }

        public String getSection() {
            return Section;
        }

        public void setSection(String Section) {
            this.Section = Section;
        }

        public String getTopicText() {
            return TopicText;
        }

        public void setTopicText(String TopicText) {
            this.TopicText = TopicText;
        }

        public String getTopicTextPath() {
            return TopicTextPath;
        }

        public void setTopicTextPath(String TopicTextPath) {
            this.TopicTextPath = TopicTextPath;
        }

        public String getTopicAudio() {
            return TopicAudio;
        }

        public void setTopicAudio(String TopicAudio) {
            this.TopicAudio = TopicAudio;
        }

        public String getTitleText() {
            return TitleText;
        }

        public void setTitleText(String TitleText) {
            this.TitleText = TitleText;
        }

        public String getTitleTextPath() {
            return TitleTextPath;
        }

        public void setTitleTextPath(String TitleTextPath) {
            this.TitleTextPath = TitleTextPath;
        }

        public String getTitleAudio() {
            return TitleAudio;
        }

        public void setTitleAudio(String TitleAudio) {
            this.TitleAudio = TitleAudio;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public List<QuestionListBean> getQuestionList() {
            return QuestionList;
        }

        public void setQuestionList(List<QuestionListBean> QuestionList) {
            this.QuestionList = QuestionList;
        }

        /**
         * Returns 0 because no field is a file descriptor, so the parcel needs no special-contents
         * flag.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the ten String fields in declaration order, then QuestionList. writeList tags
         * each element with its value type, so each QuestionListBean goes in as a Parcelable along
         * with its class name. The Parcel constructor reads in this same order, so adding or
         * moving a field means changing both methods together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.TopicCode);
            dest.writeString(this.QCode);
            dest.writeString(this.Section);
            dest.writeString(this.TopicText);
            dest.writeString(this.TopicTextPath);
            dest.writeString(this.TopicAudio);
            dest.writeString(this.TitleText);
            dest.writeString(this.TitleTextPath);
            dest.writeString(this.TitleAudio);
            dest.writeString(this.SortNum);
            dest.writeList(this.QuestionList);
        }

        /**
         * Leaves every field null, including QuestionList, until the setters fill them.
         */
        public TableBean() {
        }

        /**
         * Rebuilds a TableBean from a parcel positioned at data written by writeToParcel. The
         * first ten values are all Strings, so any shift in order would put values into the wrong
         * fields without raising an exception.
         */
        protected TableBean(Parcel in) {
            this.TopicCode = in.readString();
            this.QCode = in.readString();
            this.Section = in.readString();
            this.TopicText = in.readString();
            this.TopicTextPath = in.readString();
            this.TopicAudio = in.readString();
            this.TitleText = in.readString();
            this.TitleTextPath = in.readString();
            this.TitleAudio = in.readString();
            this.SortNum = in.readString();
            // readList appends into an existing list, so one is created first. The
            // QuestionListBean class loader lets the parcel find that class and its CREATOR for
            // each element. A QuestionList written as null reads back here as an empty list, not
            // null, because readList adds nothing for the -1 count.
            this.QuestionList = new ArrayList<QuestionListBean>();
            in.readList(this.QuestionList, QuestionListBean.class.getClassLoader());
        }

        /**
         * Required by the Parcelable contract. SampleQuestionInfo passes it to
         * createTypedArrayList to rebuild Table, and newArray lets the framework allocate typed
         * arrays.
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

        /**
         * One question within a topic. It holds descriptive fields plus three pieces of local
         * answer state (SelectorAnswer, IsCorrect, pager). Those three are parcelled along with
         * the rest, so a recorded selection survives being passed through a Parcel.
         */
        public static class QuestionListBean implements Parcelable, Serializable {
            private String QuestionCode;
            private String QPCode;
            private String TCode;
            private String QuestionText;
            private String ItemA;
            private String ItemB;
            private String ItemC;
            private String RightAnswer;
            private String Descript;
            private String SortNum;
            /**
             * These three start with values rather than null, so a freshly built bean reports no
             * selection, not correct, and pager 0 before anything is set.
             */
            private String SelectorAnswer = "";
            private boolean IsCorrect = false;
            private int pager = 0;

            /**
             * The fields from here to IsAnswered are all Strings and are parcelled after pager in
             * this declaration order.
             */
            private String TopicTitle;
            private String SectionAudio;
            private String SectionText;
            private String SectionEndAudio;
            private String TopicTitleAudio;
            private String SpecialItemID;
            private String SpecialCateID;
            private String DingDong;
            private String WorkID;//布置作业ID
            private String CommonQuestionCode;//真题ID
            private String CommonAnswerCode;//真题分段ID
            private String ItemID;//小题ID，区别子题ID
            private String ItemName;//小题名称
            private String IsAnswered;//小题是否已答

            public String getCommonAnswerCode() {
                return CommonAnswerCode;
            }

            public void setCommonAnswerCode(String commonAnswerCode) {
                CommonAnswerCode = commonAnswerCode;
            }

            public String getWorkID() {
                return WorkID;
            }

            public void setWorkID(String workID) {
                WorkID = workID;
            }

            public String getCommonQuestionCode() {
                return CommonQuestionCode;
            }

            public void setCommonQuestionCode(String commonQuestionCode) {
                CommonQuestionCode = commonQuestionCode;
            }

            public String getItemID() {
                return ItemID;
            }

            public void setItemID(String itemID) {
                ItemID = itemID;
            }

            public String getItemName() {
                return ItemName;
            }

            public void setItemName(String itemName) {
                ItemName = itemName;
            }

            public String getIsAnswered() {
                return IsAnswered;
            }

            public void setIsAnswered(String isAnswered) {
                IsAnswered = isAnswered;
            }

            public String getSpecialItemID() {
                return SpecialItemID;
            }

            public void setSpecialItemID(String SpecialItemID) {
                this.SpecialItemID = SpecialItemID;
            }

            public String getSpecialCateID() {
                return SpecialCateID;
            }

            public void setSpecialCateID(String SpecialCateID) {
                this.SpecialCateID = SpecialCateID;
            }

            public String getSectionAudio() {
                return SectionAudio;
            }

            public void setSectionAudio(String SectionAudio) {
                this.SectionAudio = SectionAudio;
            }

            public String getSectionText() {
                return SectionText;
            }

            public void setSectionText(String SectionText) {
                this.SectionText = SectionText;
            }

            public String getSectionEndAudio() {
                return SectionEndAudio;
            }

            public void setSectionEndAudio(String SectionEndAudio) {
                this.SectionEndAudio = SectionEndAudio;
            }

            public String getTopicTitleAudio() {
                return TopicTitleAudio;
            }

            public void setTopicTitleAudio(String TopicTitleAudio) {
                this.TopicTitleAudio = TopicTitleAudio;
            }

            public String getDingDong() {
                return DingDong;
            }

            public void setDingDong(String dingDong) {
                DingDong = dingDong;
            }

            public String getTopicTitle() {
                return TopicTitle;
            }

            public void setTopicTitle(String topicTitle) {
                TopicTitle = topicTitle;
            }

            public int getPager() {
                return pager;
            }

            public void setPager(int pager) {
                this.pager = pager;
            }

            public String getSelectorAnswer() {
                return SelectorAnswer;
            }

            // A non-empty selection also updates IsCorrect against RightAnswer
            public void setSelectorAnswer(String selectorAnswer) {
                // Cleared first, so a null or empty argument stores "" rather than null. In that
                // case IsCorrect is reset to false.
                SelectorAnswer = "";
                setCorrect(false);
                if(!TextUtils.isEmpty(selectorAnswer)) {
                    SelectorAnswer = selectorAnswer;
                    // The test is a substring check against the trimmed RightAnswer, not equality.
                    // With RightAnswer "B " and a selection of "B", trim gives "B" and the result
                    // is true. A selection of "AB" would also give true.
                    setCorrect(selectorAnswer.contains(RightAnswer.trim()));
                }
            }

            /**
             * Reflects whichever ran last: setSelectorAnswer or a direct setCorrect call.
             */
            public boolean isCorrect() {
                return IsCorrect;
            }

            /**
             * Changes only IsCorrect, leaving SelectorAnswer as it is, so calling it directly can
             * make the stored flag differ from what setSelectorAnswer would compute.
             */
            public void setCorrect(boolean correct) {
                IsCorrect = correct;
            }

            public String getQuestionCode() {
                return QuestionCode;
            }

            public void setQuestionCode(String QuestionCode) {
                this.QuestionCode = QuestionCode;
            }

            public String getQPCode() {
                return QPCode;
            }

            public void setQPCode(String QPCode) {
                this.QPCode = QPCode;
            }

            public String getTCode() {
                return TCode;
            }

            public void setTCode(String TCode) {
                this.TCode = TCode;
            }

            public String getQuestionText() {
                return QuestionText;
            }

            public void setQuestionText(String QuestionText) {
                this.QuestionText = QuestionText;
            }

            public String getItemA() {
                return ItemA;
            }

            public void setItemA(String ItemA) {
                this.ItemA = ItemA;
            }

            public String getItemB() {
                return ItemB;
            }

            public void setItemB(String ItemB) {
                this.ItemB = ItemB;
            }

            public String getItemC() {
                return ItemC;
            }

            public void setItemC(String ItemC) {
                this.ItemC = ItemC;
            }

            public String getRightAnswer() {
                return RightAnswer;
            }

            public void setRightAnswer(String RightAnswer) {
                this.RightAnswer = RightAnswer;
            }

            public String getDescript() {
                return Descript;
            }

            public void setDescript(String Descript) {
                this.Descript = Descript;
            }

            public String getSortNum() {
                return SortNum;
            }

            public void setSortNum(String SortNum) {
                this.SortNum = SortNum;
            }


            /**
             * Returns 0 because no field is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes 27 values: ten Strings, SelectorAnswer, IsCorrect, pager as an int, then
             * fourteen Strings. The Parcel constructor must mirror this sequence exactly, or every
             * later field is read from the wrong slot.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.QuestionCode);
                dest.writeString(this.QPCode);
                dest.writeString(this.TCode);
                dest.writeString(this.QuestionText);
                dest.writeString(this.ItemA);
                dest.writeString(this.ItemB);
                dest.writeString(this.ItemC);
                dest.writeString(this.RightAnswer);
                dest.writeString(this.Descript);
                dest.writeString(this.SortNum);
                dest.writeString(this.SelectorAnswer);
                // The boolean is stored as a single byte, 1 or 0. The constructor treats any
                // nonzero byte as true.
                dest.writeByte(this.IsCorrect ? (byte) 1 : (byte) 0);
                dest.writeInt(this.pager);
                dest.writeString(this.TopicTitle);
                dest.writeString(this.SectionAudio);
                dest.writeString(this.SectionText);
                dest.writeString(this.SectionEndAudio);
                dest.writeString(this.TopicTitleAudio);
                dest.writeString(this.SpecialItemID);
                dest.writeString(this.SpecialCateID);
                dest.writeString(this.DingDong);
                dest.writeString(this.WorkID);
                dest.writeString(this.CommonQuestionCode);
                dest.writeString(this.CommonAnswerCode);
                dest.writeString(this.ItemID);
                dest.writeString(this.ItemName);
                dest.writeString(this.IsAnswered);
            }

            /**
             * Field initialisers still apply here, so SelectorAnswer starts as "" and IsCorrect as
             * false, while every other String is null.
             */
            public QuestionListBean() {
            }

            /**
             * Assigns fields directly instead of going through the setters, so setSelectorAnswer's
             * correctness check is not rerun. IsCorrect is restored exactly as it was written,
             * even if RightAnswer is absent.
             */
            protected QuestionListBean(Parcel in) {
                this.QuestionCode = in.readString();
                this.QPCode = in.readString();
                this.TCode = in.readString();
                this.QuestionText = in.readString();
                this.ItemA = in.readString();
                this.ItemB = in.readString();
                this.ItemC = in.readString();
                this.RightAnswer = in.readString();
                this.Descript = in.readString();
                this.SortNum = in.readString();
                this.SelectorAnswer = in.readString();
                this.IsCorrect = in.readByte() != 0;
                this.pager = in.readInt();
                this.TopicTitle = in.readString();
                this.SectionAudio = in.readString();
                this.SectionText = in.readString();
                this.SectionEndAudio = in.readString();
                this.TopicTitleAudio = in.readString();
                this.SpecialItemID = in.readString();
                this.SpecialCateID = in.readString();
                this.DingDong = in.readString();
                this.WorkID = in.readString();
                this.CommonQuestionCode = in.readString();
                this.CommonAnswerCode = in.readString();
                this.ItemID = in.readString();
                this.ItemName = in.readString();
                this.IsAnswered = in.readString();
            }

            /**
             * The parcel finds this through the class loader that TableBean passes to readList,
             * which lets each list element be rebuilt by the Parcel constructor above.
             */
            public static final Creator<QuestionListBean> CREATOR = new Creator<QuestionListBean>() {
                @Override
                public QuestionListBean createFromParcel(Parcel source) {
                    return new QuestionListBean(source);
                }

                @Override
                public QuestionListBean[] newArray(int size) {
                    return new QuestionListBean[size];
                }
            };
        }
    }

    /**
     * Leaves both Table and DownLoadFileUrl null.
     */
    public SampleQuestionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Table goes first as a typed list: a count, then each TableBean's own fields with no class
     * name. The URL follows, and the Parcel constructor reads the same two in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.Table);
        dest.writeString(this.DownLoadFileUrl);
    }

    /**
     * createTypedArrayList needs TableBean.CREATOR passed in, because writeTypedList stores no
     * class name for the elements.
     */
    protected SampleQuestionInfo(Parcel in) {
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
        this.DownLoadFileUrl = in.readString();
    }

    /**
     * Used by the framework, or by code that reads a SampleQuestionInfo out of a Parcel or Bundle,
     * to build instances from parcelled data.
     */
    public static final Parcelable.Creator<SampleQuestionInfo> CREATOR = new Parcelable.Creator<SampleQuestionInfo>() {
        @Override
        public SampleQuestionInfo createFromParcel(Parcel source) {
            return new SampleQuestionInfo(source);
        }

        @Override
        public SampleQuestionInfo[] newArray(int size) {
            return new SampleQuestionInfo[size];
        }
    };
}
