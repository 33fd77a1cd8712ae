/*
 * Models one listening-practice unit as a three-level tree: the unit record has category, item,
 * unit and text fields and a list of topics, each topic has audio, text and a list of questions,
 * and each question has three options, RightAnswer, Descript and the learner's answer. All three
 * levels are Parcelable: the outer list goes through writeTypedList and createTypedArrayList with
 * the topic CREATOR, and each topic's questions go through writeList and readList with a class
 * loader. In every class the read constructor must consume fields in the order writeToParcel emits
 * them.
 */
package com.wh.listen.special.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListenSpecialQuestion implements Parcelable {
    /**
     * Lower-case unlike its sibling fields; it is the fifth string in the parcel, after UnitName
     * and before TopicText.
     */
    private String sectionText;

    private String CateID;
    private String ItemID;
    private String UnitCode;
    private String UnitName;
    private String TopicText;

    public String getSectionText() {
        return sectionText;
    }

    public void setSectionText(String sectionText) {
        this.sectionText = sectionText;
    }

    public String getCateID() {
        return CateID;
    }

    public void setCateID(String cateID) {
        CateID = cateID;
    }

    public String getItemID() {
        return ItemID;
    }

    public void setItemID(String itemID) {
        ItemID = itemID;
    }

    public String getUnitCode() {
        return UnitCode;
    }

    public void setUnitCode(String unitCode) {
        UnitCode = unitCode;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public List<TopicListBean> getTopicList() {
        return TopicList;
    }

    public void setTopicList(List<TopicListBean> topicList) {
        TopicList = topicList;
    }

    public String getTopicText() {
        return TopicText;
    }

    public void setTopicText(String topicText) {
        TopicText = topicText;
    }

    /**
     * Declared after the accessors but still part of the parcel: it is written last, after
     * TopicText, as a typed list of TopicListBean.
     */
    private List<TopicListBean> TopicList;

    /**
     * One topic of the unit: its code, audio, text and the questions that belong to it, parcelled
     * in that order.
     */
    public static class TopicListBean implements Parcelable {

        private String TopicCode;
        private String TopicAudio;
        private String TopicText;

        private List<QuestionListBean> QuestionList;

        public String getTopicCode() {
            return TopicCode;
        }

        public void setTopicCode(String topicCode) {
            TopicCode = topicCode;
        }

        public String getTopicAudio() {
            return TopicAudio;
        }

        public void setTopicAudio(String topicAudio) {
            TopicAudio = topicAudio;
        }

        public String getTopicText() {
            return TopicText;
        }

        public void setTopicText(String topicText) {
            TopicText = topicText;
        }

        public List<QuestionListBean> getQuestionList() {
            return QuestionList;
        }

        public void setQuestionList(List<QuestionListBean> questionList) {
            QuestionList = questionList;
        }

        /**
         * Returns 0 because no field holds a file descriptor; every field is a String or a list of
         * parcelables.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.TopicCode);
            dest.writeString(this.TopicAudio);
            dest.writeString(this.TopicText);
            // writeList writes each element together with its type, so the questions must be read
            // back with readList and a class loader that can find QuestionListBean.
            dest.writeList(this.QuestionList);
        }

        /**
         * Empty constructor; all fields stay null until set.
         */
        public TopicListBean() {
        }

        /**
         * Reads the four values in the order writeToParcel wrote them; reordering either side
         * shifts every later field.
         */
        protected TopicListBean(Parcel in) {
            this.TopicCode = in.readString();
            this.TopicAudio = in.readString();
            this.TopicText = in.readString();
            // readList appends into a list the caller supplies instead of returning one, so a
            // fresh ArrayList is made first.
            this.QuestionList = new ArrayList<QuestionListBean>();
            in.readList(this.QuestionList, QuestionListBean.class.getClassLoader());
        }

        /**
         * Required by the Parcelable contract; the outer class passes it to createTypedArrayList
         * to rebuild each topic.
         */
        public static final Parcelable.Creator<TopicListBean> CREATOR = new Parcelable.Creator<TopicListBean>() {
            @Override
            public TopicListBean createFromParcel(Parcel source) {
                return new TopicListBean(source);
            }

            @Override
            public TopicListBean[] newArray(int size) {
                return new TopicListBean[size];
            }
        };

        /**
         * One question: its codes, text, options A to C, RightAnswer, Descript, SortNum, the
         * learner's UserAnswer and the special item and category IDs.
         */
        public static class QuestionListBean implements Parcelable {
            private String QuestionCode;//题目编号
            private String QPCode;
            private String TCode;
            private String QuestionText;
            private String ItemA;
            private String ItemB;
            private String ItemC;
            private String RightAnswer;//标准答案
            private String Descript;//解析
            private String SortNum;
            /**
             * Starts as the empty string rather than null, so an unanswered question reads as ""
             * until a parcel read replaces it.
             */
            private String UserAnswer = "";//用户的答案
            private String SpecialItemID;
            private String SpecialCateID;

            public QuestionListBean() {
            }

            public String getSpecialItemID() {
                return SpecialItemID;
            }

            public void setSpecialItemID(String specialItemID) {
                SpecialItemID = specialItemID;
            }

            public String getSpecialCateID() {
                return SpecialCateID;
            }

            public void setSpecialCateID(String specialCateID) {
                SpecialCateID = specialCateID;
            }

            public String getQuestionCode() {
                return QuestionCode;
            }

            public void setQuestionCode(String questionCode) {
                QuestionCode = questionCode;
            }

            public String getUserAnswer() {
                return UserAnswer;
            }

            /**
             * Clears the answer first and keeps the argument only when TextUtils.isEmpty says it
             * has text, so null and "" both leave "" stored; for example setUserAnswer(null) gives
             * "" and setUserAnswer("B") gives "B".
             */
            public void setUserAnswer(String userAnswer) {
                UserAnswer = "";
                if (!TextUtils.isEmpty(userAnswer)) {
                    this.UserAnswer = userAnswer;
                }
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
                // UserAnswer sits between ItemC and RightAnswer in the parcel, not where the field
                // is declared; the read constructor takes it from the same slot.
                dest.writeString(this.UserAnswer);
                dest.writeString(this.RightAnswer);
                dest.writeString(this.Descript);
                dest.writeString(this.SortNum);
                dest.writeString(this.SpecialItemID);
                dest.writeString(this.SpecialCateID);
            }

            /**
             * Reads all thirteen strings in the write order; adding a field means adding it at
             * matching positions in both methods.
             */
            protected QuestionListBean(Parcel in) {
                this.QuestionCode = in.readString();
                this.QPCode = in.readString();
                this.TCode = in.readString();
                this.QuestionText = in.readString();
                this.ItemA = in.readString();
                this.ItemB = in.readString();
                this.ItemC = in.readString();
                this.UserAnswer = in.readString();
                this.RightAnswer = in.readString();
                this.Descript = in.readString();
                this.SortNum = in.readString();
                this.SpecialItemID = in.readString();
                this.SpecialCateID = in.readString();
            }

            /**
             * Found by reflection when a topic's readList rebuilds its questions through the class
             * loader.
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CateID);
        dest.writeString(this.ItemID);
        dest.writeString(this.UnitCode);
        dest.writeString(this.UnitName);
        dest.writeString(this.sectionText);
        dest.writeString(this.TopicText);
        // writeTypedList writes the count, then each topic's own fields without a class name,
        // which is why the read side needs TopicListBean.CREATOR rather than a class loader.
        dest.writeTypedList(this.TopicList);
    }

    public ListenSpecialQuestion() {
    }

    /**
     * Mirrors writeToParcel: six strings, then the topic list, in the same order.
     */
    protected ListenSpecialQuestion(Parcel in) {
        this.CateID = in.readString();
        this.ItemID = in.readString();
        this.UnitCode = in.readString();
        this.UnitName = in.readString();
        this.sectionText = in.readString();
        this.TopicText = in.readString();
        // createTypedArrayList returns a new list, or null when a null list was written.
        this.TopicList = in.createTypedArrayList(TopicListBean.CREATOR);
    }

    /**
     * Entry point used when a ListenSpecialQuestion is read back from a Parcel.
     */
    public static final Creator<ListenSpecialQuestion> CREATOR = new Creator<ListenSpecialQuestion>() {
        @Override
        public ListenSpecialQuestion createFromParcel(Parcel source) {
            return new ListenSpecialQuestion(source);
        }

        @Override
        public ListenSpecialQuestion[] newArray(int size) {
            return new ListenSpecialQuestion[size];
        }
    };
}
