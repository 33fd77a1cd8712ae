/*
 * Plain holder of answer statistics for one titled chart: correct, unanswered and wrong counts and
 * a correct rate, all kept as strings with no parsing or check that they add up.
 */
package com.wh.listen.special.bean;

public class PieChartBean {

    private String Title;
    private String CorrectCount;
    private String NoAnswerCount;
    private String WrongCount;
    private String CorrectRate;

    public String getCorrectCount() {
        return CorrectCount;
    }

    public void setCorrectCount(String correctCount) {
        CorrectCount = correctCount;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getNoAnswerCount() {
        return NoAnswerCount;
    }

    public void setNoAnswerCount(String noAnswerCount) {
        NoAnswerCount = noAnswerCount;
    }

    public String getWrongCount() {
        return WrongCount;
    }

    public void setWrongCount(String wrongCount) {
        WrongCount = wrongCount;
    }

    public String getCorrectRate() {
        return CorrectRate;
    }

    public void setCorrectRate(String correctRate) {
        CorrectRate = correctRate;
    }
}
