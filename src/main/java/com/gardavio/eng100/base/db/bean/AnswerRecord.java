/*
 * Data holder for one answer record: string fields for codes, scores and answer text, plus int
 * counters, each reached through a getter and a setter with no checks. Three fields start
 * non-null: BookCate is "", Version is "0" and ErrorCount is 1. getWorkID is the only getter that
 * alters what it returns, giving "" in place of null or empty. toString prints most fields for
 * logging.
 */
package com.gardavio.eng100.base.db.bean;

import android.text.TextUtils;

/**
 * No equals or hashCode is defined, so two records with the same values still compare as different
 * objects.
 */
public class AnswerRecord {
    private String AnswerCode;
    private String QCode;
    private String UCode;
    private String UnitCode;
    private String BookCode;
    private String BookType;
    private String AnswerType;
    /**
     * RightRate, Mark and Star are held as strings, so numeric use needs parsing by the reader.
     */
    private String RightRate;
    private String Mark;
    private String Star;
    private String RightAnswer;
    private String UserAnswer;
    private String QuestionCode;
    private String AnswerDate;
    private String AnswerInfo;
    private String QTitle;
    private String Type;//作业类型
    private String Json;
    private String ErrorList;
    private String WorkID;//作业id
    /**
     * Starts as "", so getBookCate returns "" until set; setBookCate(null) can still make it null.
     */
    private String BookCate = "";
    /**
     * The default is the string "0", not a number.
     */
    private String Version = "0";
    private String AnswerData;
    /**
     * Counters default to 0 and are independent; nothing here keeps finishQuestionCount at or
     * below questionCount or derives progress from them.
     */
    private int finishQuestionCount;
    private int questionCount;
    /**
     * Starts at 1. If a row carries this value, UpdateDao's error pass raises it to 2 on the next
     * wrong answer and deletes the row on the one after.
     */
    private int ErrorCount = 1;
    private int progress;

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getFinishQuestionCount() {
        return finishQuestionCount;
    }

    public void setFinishQuestionCount(int finishQuestionCount) {
        this.finishQuestionCount = finishQuestionCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getQTitle() {
        return QTitle;
    }

    public void setQTitle(String QTitle) {
        this.QTitle = QTitle;
    }

    public String getAnswerData() {
        return AnswerData;
    }

    public void setAnswerData(String answerData) {
        AnswerData = answerData;
    }

    public String getBookCate() {
        return BookCate;
    }

    public void setBookCate(String bookCate) {
        BookCate = bookCate;
    }

    public int getErrorCount() {
        return ErrorCount;
    }

    /**
     * No range check: zero or negative values are stored as given.
     */
    public void setErrorCount(int errorCount) {
        ErrorCount = errorCount;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getUnitCode() {
        return UnitCode;
    }

    public void setUnitCode(String unitCode) {
        UnitCode = unitCode;
    }

    public String getJson() {
        return Json;
    }

    public void setJson(String json) {
        Json = json;
    }

    public String getType() {
        return Type;
    }

    public void setType(String workType) {
        Type = workType;
    }

    public String getAnswerCode() {
        return AnswerCode;
    }

    public void setAnswerCode(String answerCode) {
        AnswerCode = answerCode;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String bookCode) {
        BookCode = bookCode;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String bookType) {
        BookType = bookType;
    }

    public String getAnswerType() {
        return AnswerType;
    }

    public void setAnswerType(String answerType) {
        AnswerType = answerType;
    }

    public String getRightRate() {
        return RightRate;
    }

    public void setRightRate(String rightRate) {
        RightRate = rightRate;
    }

    public String getMark() {
        return Mark;
    }

    public void setMark(String mark) {
        Mark = mark;
    }

    public String getStar() {
        return Star;
    }

    public void setStar(String star) {
        Star = star;
    }

    public String getRightAnswer() {
        return RightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        RightAnswer = rightAnswer;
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

    public void setQuestionCode(String questionCode) {
        QuestionCode = questionCode;
    }

    public String getAnswerDate() {
        return AnswerDate;
    }

    public void setAnswerDate(String answerDate) {
        AnswerDate = answerDate;
    }

    public String getAnswerInfo() {
        return AnswerInfo;
    }

    public void setAnswerInfo(String answerInfo) {
        AnswerInfo = answerInfo;
    }

    public String getErrorList() {
        return ErrorList;
    }

    public void setErrorList(String errorList) {
        ErrorList = errorList;
    }

    /**
     * Returns "" for both a null and an empty WorkID, so callers never get null here, while
     * toString prints the raw field and can show null.
     */
    public String getWorkID() {
        return TextUtils.isEmpty(WorkID) ? "" : WorkID;
    }

    public void setWorkID(String workID) {
        WorkID = workID;
    }

    /**
     * Omits QTitle, finishQuestionCount, questionCount and progress. Json and AnswerData are
     * printed in full, so the output can be long.
     */
    @Override
    public String toString() {
        return "AnswerRecord{" +
                "AnswerCode='" + AnswerCode + '\'' +
                ", QCode='" + QCode + '\'' +
                ", UCode='" + UCode + '\'' +
                ", UnitCode='" + UnitCode + '\'' +
                ", BookCode='" + BookCode + '\'' +
                ", BookType='" + BookType + '\'' +
                ", AnswerType='" + AnswerType + '\'' +
                ", RightRate='" + RightRate + '\'' +
                ", Mark='" + Mark + '\'' +
                ", Star='" + Star + '\'' +
                ", RightAnswer='" + RightAnswer + '\'' +
                ", UserAnswer='" + UserAnswer + '\'' +
                ", QuestionCode='" + QuestionCode + '\'' +
                ", AnswerDate='" + AnswerDate + '\'' +
                ", AnswerInfo='" + AnswerInfo + '\'' +
                ", ErrorList='" + ErrorList + '\'' +
                ", Json='" + Json + '\'' +
                ", WorkID='" + WorkID + '\'' +
                ", Type='" + Type + '\'' +
                ", BookCate='" + BookCate + '\'' +
                ", Version='" + Version + '\'' +
                ", ErrorCount=" + ErrorCount +
                ", AnswerData='" + AnswerData + '\'' +
                '}';
    }
}
