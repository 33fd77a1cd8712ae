/*
 * Holds the figures for one answered test: correct, wrong and unanswered counts, a title, a rate,
 * and marks and question counts for two sections. It only stores values. Nothing here computes one
 * value from another, or checks that the counts agree with each other or with the rate, so whoever
 * fills it decides all of them.
 */
package com.gardavio.eng100.listentest.bean;

public class PieChartBean {
    private int CorrectCount;//	正确题数
    private String Title;//	答题标题
    private int NoAnswerCount;//		未答题数
    private int WrongCount;//	错误题数
    /**
     * An int cannot hold a fraction, so a caller must reduce a computed rate to a whole number
     * before setting it.
     */
    private int CorrectRate;//		正确率
    /**
     * Full marks are floats, so a section total with a fractional part can be kept. The two
     * sections are stored separately and never summed here.
     */
    private float SectionOneFullMark;//分数
    private float SectionTwoFullMark;

    public int getCorrectCount() {
        return CorrectCount;
    }

    public void setCorrectCount(int correctCount) {
        CorrectCount = correctCount;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getNoAnswerCount() {
        return NoAnswerCount;
    }

    public void setNoAnswerCount(int noAnswerCount) {
        NoAnswerCount = noAnswerCount;
    }

    public int getWrongCount() {
        return WrongCount;
    }

    public void setWrongCount(int wrongCount) {
        WrongCount = wrongCount;
    }

    public int getCorrectRate() {
        return CorrectRate;
    }

    public void setCorrectRate(int correctRate) {
        CorrectRate = correctRate;
    }

    public float getSectionOneFullMark() {
        return SectionOneFullMark;
    }

    public void setSectionOneFullMark(float sectionOneFullMark) {
        SectionOneFullMark = sectionOneFullMark;
    }

    public float getSectionTwoFullMark() {
        return SectionTwoFullMark;
    }

    public void setSectionTwoFullMark(float sectionTwoFullMark) {
        SectionTwoFullMark = sectionTwoFullMark;
    }

    /**
     * Per-section question totals and correct counts. They default to 0 until set, and nothing
     * ties them to CorrectCount, WrongCount or NoAnswerCount above.
     */
    private int SectionOneQCount;
    private int SectionTwoQCount;
    private int SectionOneQCorrect;
    private int SectionTwoQCorrect;
    public int getSectionOneQCount() {
        return SectionOneQCount;
    }

    public void setSectionOneQCount(int sectionOneQCount) {
        SectionOneQCount = sectionOneQCount;
    }

    public int getSectionTwoQCount() {
        return SectionTwoQCount;
    }

    public void setSectionTwoQCount(int sectionTwoQCount) {
        SectionTwoQCount = sectionTwoQCount;
    }

    public int getSectionOneQCorrect() {
        return SectionOneQCorrect;
    }

    public void setSectionOneQCorrect(int sectionOneQCorrect) {
        SectionOneQCorrect = sectionOneQCorrect;
    }

    public int getSectionTwoQCorrect() {
        return SectionTwoQCorrect;
    }

    public void setSectionTwoQCorrect(int sectionTwoQCorrect) {
        SectionTwoQCorrect = sectionTwoQCorrect;
    }
}
