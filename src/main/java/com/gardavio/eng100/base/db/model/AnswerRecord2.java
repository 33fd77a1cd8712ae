/*
 * Mutable record of one answered question: codes and ids for the question, unit and book, the
 * right and user answers, scoring values, dates, and free-form JSON or answer data. Most fields
 * are Strings with plain getters and setters and no parsing or validation. A few fields start
 * non-empty: bookCate is "", version is "0" and errorCount is 1. getWorkId is the only getter that
 * rewrites its value, turning null or empty into "". toString prints only part of the fields.
 */
package com.gardavio.eng100.base.db.model;

import android.text.TextUtils;

public class AnswerRecord2 {
    private String answerCode;//答案ID
    private String qCode;
    private String uCode;
    private String unitCode;
    private String bookCode;
    private String bookType;
    private String bookId;
    private String unitId;
    private String answerType;
    /**
     * Kept as a String; nothing here checks that it holds a number or converts it to one.
     */
    private String rightRate;
    private String mark;
    private String star;
    private String rightAnswer;
    private String userAnswer;
    private String questionCode;
    private String answerDate;
    private String answerInfo;
    private String errorList;
    private String json;
    private String workId;
    private String type;
    private String bookName;
    /**
     * Starts as "" so getBookCate returns non-null until setBookCate(null) is called.
     */
    private String bookCate ="";
    private String bookGrade;
    /**
     * Stored as the text "0", not a number, so callers compare or parse it themselves.
     */
    private String version = "0";
    private String answerSource;

    public String getAnswerSource() {
        return answerSource;
    }

    public void setAnswerSource(String answerSource) {
        this.answerSource = answerSource;
    }

    /**
     * Defaults to 0 until setTimestamp is called; nothing here fills it from answerDate.
     */
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookGrade(String bookGrade) {
        this.bookGrade = bookGrade;
    }

    public String getBookGrade() {
        return bookGrade;
    }

    /**
     * questionIndex, scoreValue and seq all default to 0, so an unset value cannot be told apart
     * from a real 0.
     */
    private int questionIndex;

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    private int scoreValue;

    public int getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    private int seq;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String answerData;

    public String getAnswerData() {
        return answerData;
    }

    public void setAnswerData(String answerData) {
        this.answerData = answerData;
    }

    public String getBookCate() {
        return bookCate;
    }

    public void setBookCate(String bookCate) {
        this.bookCate = bookCate;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    /**
     * Starts at 1, so a new record counts one error unless setErrorCount changes it. The field
     * sits below its accessors; Java instance fields are initialised before any method runs, so
     * that order has no effect.
     */
    private int errorCount = 1;

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public String getQCode() {
        return qCode;
    }

    /**
     * The parameter differs from the field only in case, so the plain assignment reaches the field
     * without "this.".
     */
    public void setQCode(String QCode) {
        qCode = QCode;
    }

    public String getUCode() {
        return uCode;
    }

    public void setUCode(String UCode) {
        uCode = UCode;
    }

    public String getBookCode() {
        return bookCode;
    }

    public void setBookCode(String bookCode) {
        this.bookCode = bookCode;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getRightRate() {
        return rightRate;
    }

    public void setRightRate(String rightRate) {
        this.rightRate = rightRate;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(String answerDate) {
        this.answerDate = answerDate;
    }

    public String getAnswerInfo() {
        return answerInfo;
    }

    public void setAnswerInfo(String answerInfo) {
        this.answerInfo = answerInfo;
    }

    public String getErrorList() {
        return errorList;
    }

    public void setErrorList(String errorList) {
        this.errorList = errorList;
    }

    public String getWorkId() {
        // Returns "" for both null and "", so callers never get null. The field itself can still
        // hold null, and toString prints that raw value.
        return TextUtils.isEmpty(workId)?"":workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    /** 答题记录状态（"1" 为已完成），只在内存中 */
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }


    @Override
    public String toString() {
        // The label is "AnswerRecord" and not the class name. bookId, unitId, bookName, bookGrade,
        // timestamp, questionIndex, scoreValue, seq, remark, answerSource and status are left out,
        // and null fields print as "null".
        return "AnswerRecord{" +
                "AnswerCode='" + answerCode + '\'' +
                ", QCode='" + qCode + '\'' +
                ", UCode='" + uCode + '\'' +
                ", UnitCode='" + unitCode + '\'' +
                ", BookCode='" + bookCode + '\'' +
                ", BookType='" + bookType + '\'' +
                ", AnswerType='" + answerType + '\'' +
                ", RightRate='" + rightRate + '\'' +
                ", Mark='" + mark + '\'' +
                ", Star='" + star + '\'' +
                ", RightAnswer='" + rightAnswer + '\'' +
                ", UserAnswer='" + userAnswer + '\'' +
                ", QuestionCode='" + questionCode + '\'' +
                ", AnswerDate='" + answerDate + '\'' +
                ", AnswerInfo='" + answerInfo + '\'' +
                ", ErrorList='" + errorList + '\'' +
                ", Json='" + json + '\'' +
                ", WorkID='" + workId + '\'' +
                ", Type='" + type + '\'' +
                ", BookCate='" + bookCate + '\'' +
                ", Version='" + version + '\'' +
                ", ErrorCount=" + errorCount +
                ", AnswerData='" + answerData + '\'' +
                '}';
    }
}
