/*
 * Plain holder for one question's data as 15 string fields, each with a getter and setter and no
 * validation, conversion or links between fields. It has only the implicit no-argument
 * constructor, so every field is null until set. Unlike HomeworkBean, it has no Parcel support of
 * its own.
 */
package com.gardavio.eng100.listening.bean;

public class HomeworkFullmarkQuestionInfo {

    private String PreviewUrl;
    private String BookTitle;
    private String BookCode;
    private String BookType;
    private String QCode;
    private String TitleText;
    private String TitleAudio;
    /**
     * Stored as given; nothing here computes it or checks it against FileUrl or any other field.
     */
    private String FileHash;
    private String CommonFileUrl;
    private String CommonFileHash;
    private String AnswerCode;
    private String AnswerDate;
    private String AnswerInfo;
    /**
     * Kept as a String, so any version comparison must parse it first, because as text "10" orders
     * before "9".
     */
    private String QuestionVersion;
    private String FileUrl;

    public String getPreviewUrl() {
        return PreviewUrl;
    }

    public void setPreviewUrl(String PreviewUrl) {
        this.PreviewUrl = PreviewUrl;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String BookTitle) {
        this.BookTitle = BookTitle;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String bookCode) {
        // Assigns without this. because the parameter differs from the field only in case.
        // Renaming the parameter to BookCode would make this a self-assignment, and the field
        // would stay null.
        BookCode = bookCode;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String bookType) {
        BookType = bookType;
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

    public String getTitleAudio() {
        return TitleAudio;
    }

    public void setTitleAudio(String TitleAudio) {
        this.TitleAudio = TitleAudio;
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
