/*
 * Describes a question's structure as a list of parts, each with a title and an ordered list of
 * steps. A step holds display text, type, timeout, preparation and pause/play prompts, and paths
 * to text, audio, video and answer files, all as strings. Only StepInfo implements Parcelable, so
 * single steps or step arrays can travel through a Parcel while QuestionInfo and PartInfo cannot.
 */
package com.wh.listen.talk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QuestionInfo{

    private List<PartInfo> partInfos;

    public List<PartInfo> getPartInfos() {
        return partInfos;
    }

    public void setPartInfos(List<PartInfo> partInfos) {
        this.partInfos = partInfos;
    }

    public static class PartInfo{

        private String title;

        /**
         * Steps are kept in list order, and the list is stored by reference; it stays null until
         * setStepInfos is called.
         */
        private List<StepInfo> stepInfos;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<StepInfo> getStepInfos() {
            return stepInfos;
        }

        public void setStepInfos(List<StepInfo> stepInfos) {
            this.stepInfos = stepInfos;
        }

        /**
         * Parcel support works by writing fields in writeToParcel and reading them back in the
         * Parcel constructor in exactly the same order. A Parcel has no field names, so adding,
         * removing or reordering a field on only one side shifts every later value into the wrong
         * field.
         */
        public static class StepInfo implements Parcelable {

            private String title;   /*  文字 */
            private String type;
            private String timeout;
            private String txtPath; /*  显示文字的txt地址*/
            private String wavPath;
            private String videoPath;
            private String answerTxt;
            private String answerPath; /* 答案音频路径 */
            private String prepareBTimes;
            private String prepareBTxt;
            private String prepareATimes;
            private String prepareATxt;
            private String pauseTxt;
            private String playTxt;
            /**
             * textPath is neither written to nor read from the Parcel, so a StepInfo rebuilt
             * through CREATOR has textPath null even if the original had one set.
             */
            private String  textPath;

            public String getPrepareATimes() {
                return prepareATimes;
            }

            public void setPrepareATimes(String prepareATimes) {
                this.prepareATimes = prepareATimes;
            }

            public String getPrepareBTimes() {
                return prepareBTimes;
            }

            public void setPrepareBTimes(String prepareBTimes) {
                this.prepareBTimes = prepareBTimes;
            }

            public String getPrepareATxt() {
                return prepareATxt;
            }

            public void setPrepareATxt(String prepareATxt) {
                this.prepareATxt = prepareATxt;
            }

            public String getPrepareBTxt() {
                return prepareBTxt;
            }

            public void setPrepareBTxt(String prepareBTxt) {
                this.prepareBTxt = prepareBTxt;
            }

            public String getPlayTxt() {
                return playTxt;
            }

            public void setPlayTxt(String playTxt) {
                this.playTxt = playTxt;
            }

            public String getPauseTxt() {
                return pauseTxt;
            }

            public void setPauseTxt(String pauseTxt) {
                this.pauseTxt = pauseTxt;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTimeout() {
                return timeout;
            }

            public void setTimeout(String timeout) {
                this.timeout = timeout;
            }

            public String getTxtPath() {
                return txtPath;
            }

            public void setTxtPath(String txtPath) {
                this.txtPath = txtPath;
            }

            public String getWavPath() {
                return wavPath;
            }

            public void setWavPath(String wavPath) {
                this.wavPath = wavPath;
            }

            public String getVideoPath() {
                return videoPath;
            }

            public void setVideoPath(String videoPath) {
                this.videoPath = videoPath;
            }

            public String getAnswerTxt() {
                return answerTxt;
            }

            public void setAnswerTxt(String answerTxt) {
                this.answerTxt = answerTxt;
            }

            public String getAnswerPath() {
                return answerPath;
            }

            public void setAnswerPath(String answerPath) {
                this.answerPath = answerPath;
            }

            public String getTextPath() {
                return textPath;
            }

            public void setTextPath(String textPath) {
                this.textPath = textPath;
            }

            /**
             * Declaring the Parcel constructor removes the implicit no-argument constructor, so
             * this one is needed for code that creates steps with new StepInfo().
             */
            public StepInfo() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order is title, type, timeout, txtPath, wavPath, videoPath, answerTxt,
                // answerPath, prepareBTimes, prepareBTxt, prepareATimes, prepareATxt, pauseTxt,
                // playTxt. writeString accepts null, and readString gives it back as null.
                dest.writeString(this.title);
                dest.writeString(this.type);
                dest.writeString(this.timeout);
                dest.writeString(this.txtPath);
                dest.writeString(this.wavPath);
                dest.writeString(this.videoPath);
                dest.writeString(this.answerTxt);
                dest.writeString(this.answerPath);
                dest.writeString(this.prepareBTimes);
                dest.writeString(this.prepareBTxt);
                dest.writeString(this.prepareATimes);
                dest.writeString(this.prepareATxt);
                dest.writeString(this.pauseTxt);
                dest.writeString(this.playTxt);
            }

            /**
             * Reads the fourteen strings in the same order writeToParcel wrote them; code outside
             * the class reaches it through CREATOR.
             */
            protected StepInfo(Parcel in) {
                this.title = in.readString();
                this.type = in.readString();
                this.timeout = in.readString();
                this.txtPath = in.readString();
                this.wavPath = in.readString();
                this.videoPath = in.readString();
                this.answerTxt = in.readString();
                this.answerPath = in.readString();
                this.prepareBTimes = in.readString();
                this.prepareBTxt = in.readString();
                this.prepareATimes = in.readString();
                this.prepareATxt = in.readString();
                this.pauseTxt = in.readString();
                this.playTxt = in.readString();
            }

            /**
             * The Android framework looks up this public static CREATOR field to rebuild steps;
             * newArray returns an array of the given size whose slots are all null.
             */
            public static final Parcelable.Creator<StepInfo> CREATOR = new Parcelable.Creator<StepInfo>() {
                @Override
                public StepInfo createFromParcel(Parcel source) {
                    return new StepInfo(source);
                }

                @Override
                public StepInfo[] newArray(int size) {
                    return new StepInfo[size];
                }
            };
        }
    }

}
