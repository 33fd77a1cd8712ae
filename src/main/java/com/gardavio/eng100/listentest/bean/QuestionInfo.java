/*
 * Models a listening test read from JSON with Gson and passed between Android components as a
 * Parcel. The data is a download URL, a preview URL, question and audio data, and a list of
 * sections. Each section holds topics, and each topic holds questions with options A to C, the
 * right answer and the user's answer. Gson maps the top-level fields through their @SerializedName
 * keys and, by default, the nested beans through their exact field names. Each level is Parcelable
 * and writes its children with writeTypedList, so parceling walks down to the questions and
 * reading rebuilds them through each class's CREATOR.
 */
package com.gardavio.eng100.listentest.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionInfo implements Parcelable {

    /**
     * The JSON key differs in case from the field, so the annotation string decides which key is
     * read. Renaming the field keeps the mapping; changing the string breaks it.
     */
    @SerializedName("DownLoadFileUrl")
    private String downloadFileUrl;
    @SerializedName("QuestionData")
    private String questionData;
    @SerializedName("PreviewUrl")
    private String PreviewUrl;
    @SerializedName("AudioData")
    private String audioData;
    /**
     * A null list stays null through a Parcel round trip: writeTypedList records a null list as
     * -1, and createTypedArrayList turns -1 back into null.
     */
    @SerializedName("Section")
    private List<SectionBean> Section;

    public String getDownLoadFileUrl() {
        return downloadFileUrl;
    }

    public void setDownLoadFileUrl(String downloadFileUrl) {
        this.downloadFileUrl = downloadFileUrl;
    }

    public String getQuestionData() {
        return questionData;
    }

    public void setQuestionData(String questionData) {
        this.questionData = questionData;
    }

    public String getPreviewUrl() {
        return PreviewUrl;
    }

    public void setPreviewUrl(String PreviewUrl) {
        this.PreviewUrl = PreviewUrl;
    }

    public String getAudioData() {
        return audioData;
    }

    public void setAudioData(String audioData) {
        this.audioData = audioData;
    }

    public List<SectionBean> getSection() {
        return Section;
    }

    public void setSection(List<SectionBean> Section) {
        this.Section = Section;
    }

    /**
     * 0 declares that no file descriptors are inside. That holds here because every value written
     * is a string or a list of these beans.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.downloadFileUrl);
        dest.writeString(this.PreviewUrl);
        // Each section is written by its own writeToParcel, which in turn writes its topics and
        // their questions, so the whole tree goes out in this one call.
        dest.writeTypedList(this.Section);
    }

    /**
     * Gson uses a no-argument constructor when one exists; callers building an instance by hand
     * use it too.
     */
    public QuestionInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A Parcel stores no field names, so any new
     * field must be added at the same position in both methods, or every later read shifts onto
     * the wrong value.
     */
    protected QuestionInfo(Parcel in) {
        this.downloadFileUrl = in.readString();
        this.PreviewUrl = in.readString();
        this.Section = in.createTypedArrayList(SectionBean.CREATOR);
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it must keep that name and
     * stay public static final.
     */
    public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {
        @Override
        public QuestionInfo createFromParcel(Parcel source) {
            return new QuestionInfo(source);
        }

        @Override
        public QuestionInfo[] newArray(int size) {
            return new QuestionInfo[size];
        }
    };

    /**
     * One section of the test: its name, full mark and user mark, plus the topics in it. The marks
     * are strings, so callers must parse them before any arithmetic. With no annotations here,
     * Gson matches JSON keys to these exact field names, capitals included.
     */
    public static class SectionBean implements Parcelable {

        private String Section;
        private String FullMark;
        private String UserMark;
        private List<DataBean> Data;

        public String getUserMark() {
            return UserMark;
        }

        public void setUserMark(String userMark) {
            UserMark = userMark;
        }

        public String getSection() {
            return Section;
        }

        public void setSection(String Section) {
            this.Section = Section;
        }

        public String getFullMark() {
            return FullMark;
        }

        public void setFullMark(String FullMark) {
            this.FullMark = FullMark;
        }

        public List<DataBean> getData() {
            return Data;
        }

        public void setData(List<DataBean> Data) {
            this.Data = Data;
        }

        public SectionBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.Section);
            dest.writeString(this.FullMark);
            dest.writeString(this.UserMark);
            dest.writeTypedList(this.Data);
        }

        protected SectionBean(Parcel in) {
            this.Section = in.readString();
            this.FullMark = in.readString();
            this.UserMark = in.readString();
            // DataBean.CREATOR rebuilds each topic, and each topic in turn rebuilds its own
            // question list.
            this.Data = in.createTypedArrayList(DataBean.CREATOR);
        }

        /**
         * QuestionInfo's constructor passes this to createTypedArrayList to rebuild its sections.
         */
        public static final Creator<SectionBean> CREATOR = new Creator<SectionBean>() {
            @Override
            public SectionBean createFromParcel(Parcel source) {
                return new SectionBean(source);
            }

            @Override
            public SectionBean[] newArray(int size) {
                return new SectionBean[size];
            }
        };

        /**
         * One topic inside a section: codes, a sort number and a type, text, text path and audio
         * for both the topic and its title, and its list of questions. SortNum is a string, so
         * ordering by it as text puts "10" before "9" unless it is parsed first.
         */
        public static class DataBean implements Parcelable {

            private String TopicCode;
            private String Section;
            private String TopicText;
            private String TopicTextPath;
            private String TopicAudio;
            private String TitleText;
            private String TitleTextPath;
            private String TitleAudio;
            private String SortNum;
            private String TopicType;
            private String QCode;


            private List<QuestionListBean> QuestionList;

            public String getTopicType() {
                return TopicType;
            }

            public void setTopicType(String topicType) {
                TopicType = topicType;
            }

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

            public DataBean() {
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
                dest.writeString(this.TopicType);
                // Questions go last as a typed list; a null list comes back as null.
                dest.writeTypedList(this.QuestionList);
            }

            /**
             * Mirrors writeToParcel field for field. Every value is a string and nothing checks
             * them, so swapping two reads would silently put, for example, TopicText into Section.
             */
            protected DataBean(Parcel in) {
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
                this.TopicType = in.readString();
                this.QuestionList = in.createTypedArrayList(QuestionListBean.CREATOR);
            }

            public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel source) {
                    return new DataBean(source);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };

            /**
             * A single question: its codes, text, three options A to C, the right answer, the
             * user's answer, a description, a sort number and two special ids. Both answers are
             * strings, so comparing them needs equals rather than ==. Nothing in this class makes
             * that comparison.
             */
            public static class QuestionListBean implements Parcelable {

                private String QuestionCode;
                private String QPCode;
                private String TCode;
                private String QuestionText;
                private String ItemA;
                private String ItemB;
                private String ItemC;
                private String RightAnswer;
                private String UserAnswer;
                private String Descript;
                private String SortNum;
                private String SpecialItemID;
                private String SpecialCateID;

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

                public String getUserAnswer() {
                    return UserAnswer;
                }

                public void setUserAnswer(String UserAnswer) {
                    this.UserAnswer = UserAnswer;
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
                    dest.writeString(this.SortNum);
                    dest.writeString(this.SpecialItemID);
                    dest.writeString(this.SpecialCateID);
                }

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
                    this.SortNum = in.readString();
                    this.SpecialItemID = in.readString();
                    this.SpecialCateID = in.readString();
                }

                /**
                 * DataBean's Parcel constructor passes this to createTypedArrayList to rebuild a
                 * topic's question list.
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
    }
}
