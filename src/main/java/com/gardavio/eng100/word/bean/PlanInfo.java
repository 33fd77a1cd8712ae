/*
 * Holds one study plan's fields and defines how plans are ordered. setPlanInfo overwrites this
 * object in place with another plan's values. compareTo ranks two plans first by the IsTop and
 * IsFinish flags, then by ModifyDate compared as text. Only the value 1 in IsTop or IsFinish
 * changes the outcome; any other value reads as unpinned or unfinished. Accessors for BookVersion,
 * ParentID, Type, ParentName and Version sit beside fields declared partway down the class. All
 * other accessors are plain pass-throughs.
 */
package com.gardavio.eng100.word.bean;

import androidx.annotation.NonNull;

/**
 * 学习计划
 */
public class PlanInfo implements Comparable<PlanInfo> {

    private String ID;
    private String UCode;
    private int Cate;
    private String PlanName;
    private int ResourceID;
    private int DayNum;
    private int EveryNum;
    private int FinishDay;
    private int RemainNum;
    private int WordCount;
    /**
     * Pin flag; compareTo counts only the value 1 as pinned.
     */
    private int IsTop;
    private String CreateDate;
    /**
     * Sort key in compareTo, compared as plain text rather than parsed. Later text sorts first
     * only when both strings share one fixed-width format.
     */
    private String ModifyDate;
    /**
     * Finish flag; compareTo counts only the value 1 as finished, and a finished plan is not
     * lifted by IsTop.
     */
    private int IsFinish;

    public int getBookVersion() {
        return BookVersion;
    }

    public void setBookVersion(int bookVersion) {
        BookVersion = bookVersion;
    }

    private int BookVersion;
    private int ParentID;
    private int Type;

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getParentName() {
        return ParentName;
    }

    public void setParentName(String parentName) {
        ParentName = parentName;
    }

    private String ParentName;
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public int getCate() {
        return Cate;
    }

    public void setCate(int Cate) {
        this.Cate = Cate;
    }

    public String getPlanName() {
        return PlanName;
    }

    public void setPlanName(String PlanName) {
        this.PlanName = PlanName;
    }

    public int getResourceID() {
        return ResourceID;
    }

    public void setResourceID(int ResourceID) {
        this.ResourceID = ResourceID;
    }

    public int getDayNum() {
        return DayNum;
    }

    public void setDayNum(int DayNum) {
        this.DayNum = DayNum;
    }

    public int getEveryNum() {
        return EveryNum;
    }

    public void setEveryNum(int EveryNum) {
        this.EveryNum = EveryNum;
    }

    public int getFinishDay() {
        return FinishDay;
    }

    public void setFinishDay(int FinishDay) {
        this.FinishDay = FinishDay;
    }

    public int getRemainNum() {
        return RemainNum;
    }

    public void setRemainNum(int RemainNum) {
        this.RemainNum = RemainNum;
    }

    public int getWordCount() {
        return WordCount;
    }

    public void setWordCount(int WordCount) {
        this.WordCount = WordCount;
    }

    public int getIsTop() {
        return IsTop;
    }

    public void setIsTop(int IsTop) {
        this.IsTop = IsTop;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public int getIsFinish() {
        return IsFinish;
    }

    public void setIsFinish(int IsFinish) {
        this.IsFinish = IsFinish;
    }

    public int getVersion() {
        return Version;
    }

    public void setVersion(int Version) {
        this.Version = Version;
    }

    private int Version;

    /**
     * Copies all nineteen fields from info onto this plan, with string fields shared by reference;
     * info must be non-null or the first getter throws NullPointerException. Because this object
     * is mutated in place, any list or holder that references it sees the new values.
     */
    public void setPlanInfo(PlanInfo info) {
        this.setUCode(info.getUCode());
        this.setVersion(info.getVersion());
        this.setResourceID(info.getResourceID());
        this.setParentID(info.getParentID());
        this.setRemainNum(info.getRemainNum());
        this.setModifyDate(info.getModifyDate());
        this.setIsTop(info.getIsTop());
        this.setFinishDay(info.getFinishDay());
        this.setDayNum(info.getDayNum());
        this.setID(info.getID());
        this.setCate(info.getCate());
        this.setType(info.getType());
        this.setPlanName(info.getPlanName());
        this.setBookVersion(info.getBookVersion());
        this.setParentName(info.getParentName());
        this.setWordCount(info.getWordCount());
        this.setIsFinish(info.getIsFinish());
        this.setEveryNum(info.getEveryNum());
        this.setCreateDate(info.getCreateDate());
    }

    //置顶的未完成计划在前，未完成的在已完成的之前，同类按修改时间由新到旧
    @Override
    public int compareTo(@NonNull PlanInfo info) {
        // The -1 start value is replaced on every path below, so it never reaches the return
        // unchanged.
        int i = -1;
        // A pinned, unfinished plan ranks ahead of any unpinned plan, finished or not, whatever
        // the dates. Example: this IsTop=1 and IsFinish=0 against another plan with IsTop=0
        // returns -1.
        if (this.getIsTop() == 1 && info.getIsTop() != 1 && this.getIsFinish() != 1) {
            i = -1;
        } else if (info.getIsTop() == 1 && this.getIsTop() != 1 && info.getIsFinish() != 1) {
            i = 1;
        } else if (this.getIsFinish() == 1 || info.getIsFinish() == 1) {
            if (this.getIsFinish() != 1 || info.getIsFinish() == 1) {
                if (this.getIsFinish() != 1 || info.getIsFinish() != 1) {
                    if (this.getIsFinish() == 1)
                        i = 1;
                    else if (info.getIsFinish() == 1) i = -1;
                    else i = 0;
                } else {
                    // Both plans are finished. The reversed String.compareTo on ModifyDate puts
                    // the later text first, and signum clamps the result to -1, 0 or 1. Both dates
                    // must be non-null here, or compareTo throws NullPointerException.
                    i = Integer.signum(info.getModifyDate().compareTo(this.getModifyDate()));
                }
            } else i = 1;
        } else {
            // Neither plan is finished and pinning did not decide the order, which includes two
            // pinned plans. Example: if this plan's date text sorts after the other's,
            // info.compareTo(this) is negative, the result is -1, and this plan comes first; equal
            // text gives 0.
            i = Integer.signum(info.getModifyDate().compareTo(this.getModifyDate()));
        }
        return i;


    }
}
