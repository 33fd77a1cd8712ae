/*
 * Models a question set as three nested parcelables. CommonQuestionInfo holds four codes and a
 * list of TopicInfoBean. Each topic holds its own strings and a list of QuestionListBean, and each
 * question holds the ItemA to ItemC strings, the right answer and the user's answer. Writing the
 * outer object writes every topic and, inside each topic, every question; the Parcel constructors
 * read them back through each CREATOR in the same order. The two int status fields differ:
 * PlayStatus travels in the parcel and QuestionStatus does not.
 */
package com.gardavio.eng100.listentest.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommonQuestionInfo implements Parcelable{

    /**
     * No format is checked on these codes here. WorkID is the first value in the parcel.
     */
    private String WorkID;
    private String QuestionCode;
    private String AnswerCode;
    private String CallType;
    /**
     * A null list is written as length -1 and read back as null, not as an empty list.
     */
    private List<TopicInfoBean> TopicInfo;

    public String getWorkID() {
        return WorkID;
    }

    public void setWorkID(String WorkID) {
        this.WorkID = WorkID;
    }

    public String getQuestionCode() {
        return QuestionCode;
    }

    public void setQuestionCode(String QuestionCode) {
        this.QuestionCode = QuestionCode;
    }

    public String getAnswerCode() {
        return AnswerCode;
    }

    public void setAnswerCode(String AnswerCode) {
        this.AnswerCode = AnswerCode;
    }

    public String getCallType() {
        return CallType;
    }

    public void setCallType(String CallType) {
        this.CallType = CallType;
    }

    public List<TopicInfoBean> getTopicInfo() {
        return TopicInfo;
    }

    public void setTopicInfo(List<TopicInfoBean> TopicInfo) {
        this.TopicInfo = TopicInfo;
    }

    /**
     * Leaves every code and the topic list null. An object built this way has no topics until
     * setTopicInfo is called.
     */
    public CommonQuestionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.WorkID);
        dest.writeString(this.QuestionCode);
        dest.writeString(this.AnswerCode);
        dest.writeString(this.CallType);
        dest.writeTypedList(this.TopicInfo);
    }

    /**
     * Used only by CREATOR. The four readString calls match the four writeString calls at the
     * start of writeToParcel.
     */
    protected CommonQuestionInfo(Parcel in) {
        this.WorkID = in.readString();
        this.QuestionCode = in.readString();
        this.AnswerCode = in.readString();
        this.CallType = in.readString();
        // createTypedArrayList calls TopicInfoBean.CREATOR once per element, and each call reads
        // that topic's question list, so the whole tree is rebuilt in one pass.
        this.TopicInfo = in.createTypedArrayList(TopicInfoBean.CREATOR);
    }

    /**
     * Android looks this field up by name to unparcel a CommonQuestionInfo, for example from an
     * Intent extra.
     */
    public static final Parcelable.Creator<CommonQuestionInfo> CREATOR = new Parcelable.Creator<CommonQuestionInfo>() {
        @Override
        public CommonQuestionInfo createFromParcel(Parcel source) {
            return new CommonQuestionInfo(source);
        }

        @Override
        public CommonQuestionInfo[] newArray(int size) {
            return new CommonQuestionInfo[size];
        }
    };

    /**
     * One topic, with ten string fields, an int PlayStatus and a list of questions, all written to
     * the parcel.
     */
    public static class TopicInfoBean implements Parcelable{

        private String TopicCode;
        private String QCode;
        private String Section;
        private String TopicText;
        private String TopicTextPath;
        private String TopicAudio;
        private String TitleText;
        private String TitleTextPath;
        private String TitleAudio;
        private String SortNum;
        /**
         * Unlike QuestionStatus in QuestionListBean, this int is written and read with the parcel,
         * so a copy keeps its value. A topic made with the no-argument constructor starts at 0.
         */
        private int PlayStatus;

        /**
         * The getter and setter copy the int as is. No range is enforced, so any int stored here
         * is parcelled unchanged.
         */
        public int getPlayStatus() {
            return PlayStatus;
        }

        public void setPlayStatus(int playStatus) {
            PlayStatus = playStatus;
        }

        /**
         * Declared after the getters above but parcelled last, after PlayStatus. The write and
         * read order, not the declaration order, fixes the layout.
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
            // Returns the stored list itself, so a caller that changes it changes this topic.
            return QuestionList;
        }

        public void setQuestionList(List<QuestionListBean> QuestionList) {
            this.QuestionList = QuestionList;
        }

        /**
         * Starts with all strings and the list null and PlayStatus 0.
         */
        public TopicInfoBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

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
            dest.writeInt(this.PlayStatus);
            dest.writeTypedList(this.QuestionList);
        }

        protected TopicInfoBean(Parcel in) {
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
            // The int is read between SortNum and QuestionList, matching writeToParcel. Moving
            // either line alone misaligns the question list.
            this.PlayStatus = in.readInt();
            // Reads the nested questions with QuestionListBean.CREATOR. A null list written as -1
            // comes back as null.
            this.QuestionList = in.createTypedArrayList(QuestionListBean.CREATOR);
        }

        /**
         * Android uses this for a TopicInfoBean parcelled on its own. The outer class's
         * createTypedArrayList uses it for each topic.
         */
        public static final Parcelable.Creator<TopicInfoBean> CREATOR = new Parcelable.Creator<TopicInfoBean>() {
            @Override
            public TopicInfoBean createFromParcel(Parcel source) {
                return new TopicInfoBean(source);
            }

            @Override
            public TopicInfoBean[] newArray(int size) {
                return new TopicInfoBean[size];
            }
        };

        /**
         * One question, with fourteen strings and an int QuestionStatus that is kept only in
         * memory.
         */
        public static class QuestionListBean  implements Parcelable{

            private String QuestionCode;
            private String QPCode;
            private String TCode;
            private String QuestionText;
            private String ItemA;
            private String ItemB;
            private String ItemC;
            private String RightAnswer;
            /**
             * Written and read with the parcel, between RightAnswer and Descript, so an answer set
             * through setUserAnswer survives passing the object through a Parcel.
             */
            private String UserAnswer;
            private String Descript;
            private String SpecialCateID;
            private String SpecialItemID;
            private String SpecialItemName;
            private String SortNum;
            /**
             * Not written to the parcel, so after a round trip through CREATOR it reads 0,
             * whatever it held before.
             */
            private int QuestionStatus;

            public String getSpecialItemName() {
                return SpecialItemName;
            }

            public void setSpecialItemName(String specialItemName) {
                SpecialItemName = specialItemName;
            }

            /**
             * No range is checked. Whatever is set here stays only until the object is parcelled
             * and rebuilt.
             */
            public int getQuestionStatus() {
                return QuestionStatus;
            }

            public void setQuestionStatus(int questionStatus) {
                QuestionStatus = questionStatus;
            }

            public String getUserAnswer() {
                return UserAnswer;
            }

            public void setUserAnswer(String userAnswer) {
                UserAnswer = userAnswer;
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

            public String getSortNum() {
                return SortNum;
            }

            public void setSortNum(String SortNum) {
                this.SortNum = SortNum;
            }

            /**
             * Starts with all strings null and QuestionStatus 0.
             */
            public QuestionListBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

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
                dest.writeString(this.UserAnswer);
                dest.writeString(this.Descript);
                dest.writeString(this.SpecialCateID);
                dest.writeString(this.SpecialItemID);
                dest.writeString(this.SpecialItemName);
                dest.writeString(this.SortNum);
            }

            /**
             * Each readString takes the next string in turn. A field added here must be written at
             * the same position in writeToParcel, or later fields receive each other's values.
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
                this.UserAnswer = in.readString();
                this.Descript = in.readString();
                this.SpecialCateID = in.readString();
                this.SpecialItemID = in.readString();
                this.SpecialItemName = in.readString();
                this.SortNum = in.readString();
            }

            /**
             * Android resolves this field by name, and TopicInfoBean's constructor uses it for
             * every question in its list.
             */
            public static final Parcelable.Creator<QuestionListBean> CREATOR = new Parcelable.Creator<QuestionListBean>() {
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
}
