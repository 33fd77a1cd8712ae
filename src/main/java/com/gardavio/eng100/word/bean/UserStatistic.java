/*
 * Holds a user's word statistics: four word-ID collections kept as strings (recited, not-known,
 * studied, mastered), a ModifyDate string, a double StudyScore and the user code. The accessors
 * pass values through unchanged with no validation.
 */
package com.gardavio.eng100.word.bean;

/**
 * 用户统计
 */
public class UserStatistic {

    private String ReciteWordIDCollection;
    private String NotKnowWordIDCollection;
    /**
     * Its accessors spell it StudyWordIdCollection with a lower-case d, so a search by the field
     * name misses them.
     */
    private String StudyWordIDCollection;
    /**
     * The name is spelled Collecton as it stands, and its accessors use the same spelling with Id.
     */
    private String MasterWordIDCollecton;
    private String ModifyDate;
    /**
     * A double that reads 0.0 until set.
     */
    private double StudyScore;
    private String UCode;

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }
    public String getReciteWordIDCollection() {
        return ReciteWordIDCollection;
    }

    public void setReciteWordIDCollection(String ReciteWordIDCollection) {
        this.ReciteWordIDCollection = ReciteWordIDCollection;
    }

    public String getNotKnowWordIDCollection() {
        return NotKnowWordIDCollection;
    }

    public void setNotKnowWordIDCollection(String NotKnowWordIDCollection) {
        this.NotKnowWordIDCollection = NotKnowWordIDCollection;
    }

    public String getStudyWordIdCollection() {
        return StudyWordIDCollection;
    }

    public void setStudyWordIdCollection(String StudyWordIdCollection) {
        this.StudyWordIDCollection = StudyWordIdCollection;
    }

    public String getMasterWordIdCollecton() {
        return MasterWordIDCollecton;
    }

    public void setMasterWordIdCollecton(String masterWordIdCollecton) {
        MasterWordIDCollecton = masterWordIdCollecton;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public double getStudyScore() {
        return StudyScore;
    }

    public void setStudyScore(double studyScore) {
        StudyScore = studyScore;
    }
}
