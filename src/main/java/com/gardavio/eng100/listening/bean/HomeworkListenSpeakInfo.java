/*
 * Plain holder for 13 string fields of one question and its answer, each with a getter and setter
 * that store and return the value unchanged. It has no logic, checks or Parcel support, and every
 * field is null until something fills it. Its fields are a subset of those in
 * HomeworkFullmarkQuestionInfo, which adds PreviewUrl and TitleAudio, so a copy from that class
 * into this one has nowhere to keep those two values.
 */
package com.gardavio.eng100.listening.bean;

public class HomeworkListenSpeakInfo {

    private String BookTitle;
    private String BookCode;
    private String BookType;
    private String QCode;
    private String TitleText;
    private String FileHash;
    private String CommonFileUrl;
    private String CommonFileHash;
    private String AnswerCode;
    private String AnswerDate;
    /**
     * Stored as an opaque string; nothing here parses it or ties it to AnswerCode or AnswerDate.
     */
    private String AnswerInfo;
    /**
     * A string, not a number. Compare versions only after parsing, since as text "10" sorts before
     * "9".
     */
    private String QuestionVersion;
    private String FileUrl;

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String BookTitle) {
        this.BookTitle = BookTitle;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String BookType) {
        this.BookType = BookType;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getTitleText() {
        return TitleText;
    }

    public void setTitleText(String TitleText) {
        this.TitleText = TitleText;
    }

    public String getFileHash() {
        return FileHash;
    }

    public void setFileHash(String FileHash) {
        this.FileHash = FileHash;
    }

    public String getCommonFileUrl() {
        return CommonFileUrl;
    }

    public void setCommonFileUrl(String CommonFileUrl) {
        this.CommonFileUrl = CommonFileUrl;
    }

    public String getCommonFileHash() {
        return CommonFileHash;
    }

    public void setCommonFileHash(String CommonFileHash) {
        this.CommonFileHash = CommonFileHash;
    }

    public String getAnswerCode() {
        return AnswerCode;
    }

    public void setAnswerCode(String AnswerCode) {
        this.AnswerCode = AnswerCode;
    }

    public String getAnswerDate() {
        return AnswerDate;
    }

    public void setAnswerDate(String AnswerDate) {
        this.AnswerDate = AnswerDate;
    }

    public String getAnswerInfo() {
        return AnswerInfo;
    }

    public void setAnswerInfo(String AnswerInfo) {
        this.AnswerInfo = AnswerInfo;
    }

    public String getQuestionVersion() {
        return QuestionVersion;
    }

    public void setQuestionVersion(String QuestionVersion) {
        this.QuestionVersion = QuestionVersion;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String FileUrl) {
        this.FileUrl = FileUrl;
    }
}
