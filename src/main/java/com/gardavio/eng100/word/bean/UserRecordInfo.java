/*
 * Holds a user's study summary: user code, an int StudyCount, a ModifyDate string and an IsPay
 * flag.
 */
package com.gardavio.eng100.word.bean;

/**
 * 用户学习信息
 */
public class UserRecordInfo {

    private String UCode;
    private int StudyCount;
    private String ModifyDate;
    /**
     * A boolean here, read through isPay() and written through setPay(); a new object reads false.
     */
    private boolean IsPay;

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public int getStudyCount() {
        return StudyCount;
    }

    public void setStudyCount(int StudyCount) {
        this.StudyCount = StudyCount;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public boolean isPay() {
        return IsPay;
    }

    public void setPay(boolean pay) {
        IsPay = pay;
    }
}
