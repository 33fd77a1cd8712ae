/*
 * Holds one day's record within a plan: its ID, execution date string, day number, finish flag,
 * study and review counts, and test totals. It also keeps four word groups as strings: the day's
 * list, mastered words, reviewed words and not-known words. The accessors store and return values
 * unchanged with no validation.
 */
package com.gardavio.eng100.word.bean;

/**
 * 计划记录
 */
public class PlanRecord {

    private String ID;
    /**
     * Each word group is one string, not a list; this class does not set how entries are
     * separated.
     */
    private String WordList;
    private String ExecutionDate;
    private int StudyCount;
    /**
     * An int flag rather than a boolean, 0 until set.
     */
    private int IsFinish;
    private String MasterWords;
    private String ReviewWords;
    private int DayNum;

    public int getTestCorrectCount() {
        return TestCorrectCount;
    }

    public void setTestCorrectCount(int testCorrectCount) {
        TestCorrectCount = testCorrectCount;
    }

    public int getTestCount() {
        return TestCount;
    }

    public void setTestCount(int testCount) {
        TestCount = testCount;
    }

    /**
     * Test totals start at 0, and each is changed only through its own setter.
     */
    private int TestCount = 0;
    private int TestCorrectCount = 0;

    private String NotKnowWords;
    /**
     * Review count, kept apart from StudyCount; both default to 0.
     */
    private int ReviewCount;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getWordList() {
        return WordList;
    }

    public void setWordList(String WordList) {
        this.WordList = WordList;
    }

    public String getExecutionDate() {
        return ExecutionDate;
    }

    public void setExecutionDate(String ExecutionDate) {
        this.ExecutionDate = ExecutionDate;
    }

    public int getStudyCount() {
        return StudyCount;
    }

    public void setStudyCount(int StudyCount) {
        this.StudyCount = StudyCount;
    }

    public int getIsFinish() {
        return IsFinish;
    }

    public void setIsFinish(int IsFinish) {
        this.IsFinish = IsFinish;
    }

    public String getMasterWords() {
        return MasterWords;
    }

    public void setMasterWords(String MasterWords) {
        this.MasterWords = MasterWords;
    }

    public String getReviewWords() {
        return ReviewWords;
    }

    public void setReviewWords(String ReviewWords) {
        this.ReviewWords = ReviewWords;
    }

    public int getDayNum() {
        return DayNum;
    }

    public void setDayNum(int DayNum) {
        this.DayNum = DayNum;
    }

    public String getNotKnowWords() {
        return NotKnowWords;
    }

    public void setNotKnowWords(String NotKnowWords) {
        this.NotKnowWords = NotKnowWords;
    }

    public int getReviewCount() {
        return ReviewCount;
    }

    public void setReviewCount(int ReviewCount) {
        this.ReviewCount = ReviewCount;
    }
}
