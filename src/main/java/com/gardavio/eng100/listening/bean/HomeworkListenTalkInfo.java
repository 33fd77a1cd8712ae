/*
 * Plain holder for 13 string fields of one question part and the user's answer and score, each
 * with a pass-through getter and setter. There is no validation, conversion or Parcel support, and
 * all fields start null.
 */
package com.gardavio.eng100.listening.bean;

public class HomeworkListenTalkInfo {

    private String AnswerCode;
    private String PartSign;
    private String FileHash;
    private String QCode;
    private String QPart;
    private String QTitle;
    private String AnswerInfo;
    private String AnswerDate;
    /**
     * Named IsAnswer, whereas HomeworkBean.TableBean uses IsAnswered, so code that moves values
     * between them must map the names by hand.
     */
    private String IsAnswer;
    private String FileUrl;
    /**
     * FullMark and UserMark are both strings, and the class keeps no relation between them, so a
     * score above the full mark is stored as given. Any arithmetic needs parsing first.
     */
    private String FullMark;
    private String UserMark;
    /**
     * Named UserSLevel, unlike the UserLevel field in HomeworkQuestionInfo and
     * HomeworkBean.TableBean; its getter and setter use the same spelling.
     */
    private String UserSLevel;

    public String getAnswerCode() {
        return AnswerCode;
    }

    public void setAnswerCode(String AnswerCode) {
        this.AnswerCode = AnswerCode;
    }

    public String getPartSign() {
        return PartSign;
    }

    public void setPartSign(String PartSign) {
        this.PartSign = PartSign;
    }

    public String getFileHash() {
        return FileHash;
    }

    public void setFileHash(String FileHash) {
        this.FileHash = FileHash;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getQPart() {
        return QPart;
    }

    public void setQPart(String QPart) {
        this.QPart = QPart;
    }

    public String getQTitle() {
        return QTitle;
    }

    public void setQTitle(String QTitle) {
        this.QTitle = QTitle;
    }

    public String getAnswerInfo() {
        return AnswerInfo;
    }

    public void setAnswerInfo(String AnswerInfo) {
        this.AnswerInfo = AnswerInfo;
    }

    public String getAnswerDate() {
        return AnswerDate;
    }

    public void setAnswerDate(String AnswerDate) {
        this.AnswerDate = AnswerDate;
    }

    public String getIsAnswer() {
        return IsAnswer;
    }

    public void setIsAnswer(String IsAnswer) {
        this.IsAnswer = IsAnswer;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String FileUrl) {
        this.FileUrl = FileUrl;
    }

    public String getFullMark() {
        return FullMark;
    }

    public void setFullMark(String FullMark) {
        this.FullMark = FullMark;
    }

    public String getUserMark() {
        return UserMark;
    }

    public void setUserMark(String UserMark) {
        this.UserMark = UserMark;
    }

    public String getUserSLevel() {
        return UserSLevel;
    }

    public void setUserSLevel(String UserSLevel) {
        this.UserSLevel = UserSLevel;
    }
}
