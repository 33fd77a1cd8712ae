/*
 * Holds one answer entry as four nullable strings (Sort, the answer text, the user's answer and an
 * analysis) and implements Parcelable so Android can pass it between components, for example as an
 * Intent extra. The parcel carries no field names, so writeToParcel and the Parcel constructor
 * must use the same field order.
 */
package com.gardavio.eng100.listentest.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialRightAnswerInfo implements Parcelable {
    /**
     * 答案序号
     */
    private String Sort;
    /**
     * 答案内容
     */
    private String Answer;
    /**
     * 学生答案
     */
    private String userAnswer;
    /**
     * 解析
     */
    private String Analysis;

    public String getSort() {
        return Sort;
    }

    public void setSort(String sort) {
        Sort = sort;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    public String getAnalysis() {
        return Analysis;
    }

    public void setAnalysis(String analysis) {
        Analysis = analysis;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order Sort, Answer, userAnswer, Analysis must match the reads in the Parcel
        // constructor; changing one side alone would put values into the wrong fields when the
        // object is rebuilt.
        dest.writeString(this.Sort);
        dest.writeString(this.Answer);
        dest.writeString(this.userAnswer);
        dest.writeString(this.Analysis);
    }

    public SpecialRightAnswerInfo() {
    }

    /**
     * Reads the four strings back in the order writeToParcel wrote them; CREATOR calls it.
     */
    protected SpecialRightAnswerInfo(Parcel in) {
        this.Sort = in.readString();
        this.Answer = in.readString();
        this.userAnswer = in.readString();
        this.Analysis = in.readString();
    }

    /**
     * Android requires this static field: createFromParcel rebuilds an instance from a parcel, and
     * newArray allocates typed arrays of the given size.
     */
    public static final Creator<SpecialRightAnswerInfo> CREATOR = new Creator<SpecialRightAnswerInfo>() {
        @Override
        public SpecialRightAnswerInfo createFromParcel(Parcel source) {
            return new SpecialRightAnswerInfo(source);
        }

        @Override
        public SpecialRightAnswerInfo[] newArray(int size) {
            return new SpecialRightAnswerInfo[size];
        }
    };
}
