/*
 * Plain holder for ten string fields about one item and unit plus the user's answer. Each has a
 * getter and setter that store or return the value unchanged, with no checks or Parcel support,
 * and all fields start null.
 */
package com.gardavio.eng100.listening.bean;

public class HomeworkSpecialInfo {

    private String ItemID;
    private String ItemName;
    private String UnitCode;
    private String UnitName;
    private String IsAnswer;
    private String FileUrl;
    private String AnswerInfo;
    private String AnswerDate;
    private String FileHash;
    /**
     * A string, so a caller that needs a number or percentage must parse it and handle null or
     * non-numeric text itself.
     */
    private String RightRate;

    public String getItemID() {
        return ItemID;
    }

    public void setItemID(String ItemID) {
        this.ItemID = ItemID;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public String getUnitCode() {
        return UnitCode;
    }

    public void setUnitCode(String UnitCode) {
        this.UnitCode = UnitCode;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String UnitName) {
        this.UnitName = UnitName;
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

    public String getFileHash() {
        return FileHash;
    }

    public void setFileHash(String FileHash) {
        this.FileHash = FileHash;
    }

    public String getIsAnswer() {
        return IsAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        // Assigns without this., relying on the parameter isAnswer differing in case from the
        // field. Giving it the field's exact name would make this a self-assignment.
        IsAnswer = isAnswer;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String fileUrl) {
        FileUrl = fileUrl;
    }

    public String getRightRate() {
        return RightRate;
    }

    public void setRightRate(String rightRate) {
        RightRate = rightRate;
    }
}
