/*
 * Holds a user's word-study settings with preset defaults. A fresh object reads SoundCount 1,
 * SoundType 0, AutoPlay 1, BookVersion 1 and the calendar reminder off. Reminder time, teaching
 * material name and user code stay null until set. The accessors store and return values
 * unchanged.
 */
package com.gardavio.eng100.word.bean;

/**
 * 用户设置信息
 */
public class UserWordSettingsInfo {

    private String UCode;
    /**
     * These field initializers run on every construction, so the defaults hold until a setter
     * replaces them.
     */
    private int SoundCount = 1;
    private int SoundType = 0;
    private int AutoPlay = 1;
    private int BookVersion = 1;
    private boolean IsOpenCalenderRemind = false;
    /**
     * A free-form time string that this class does not check for format.
     */
    private String CalenderRemindTime;
    private String TeachingMaterialName;

    public boolean isOpenCalenderRemind() {
        return IsOpenCalenderRemind;
    }

    public void setOpenCalenderRemind(boolean openCalenderRemind) {
        IsOpenCalenderRemind = openCalenderRemind;
    }

    public String getCalenderRemindTime() {
        return CalenderRemindTime;
    }

    public void setCalenderRemindTime(String calenderRemindTime) {
        CalenderRemindTime = calenderRemindTime;
    }

    public String getTeachingMaterialName() {
        return TeachingMaterialName;
    }

    public void setTeachingMaterialName(String teachingMaterialName) {
        TeachingMaterialName = teachingMaterialName;
    }

    public int getBookVersion() {
        return BookVersion;
    }

    public void setBookVersion(int bookVersion) {
        BookVersion = bookVersion;
    }




    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public int getSoundCount() {
        return SoundCount;
    }

    public void setSoundCount(int SoundCount) {
        this.SoundCount = SoundCount;
    }

    public int getSoundType() {
        return SoundType;
    }

    public void setSoundType(int SoundType) {
        this.SoundType = SoundType;
    }

    /**
     * Returns the int AutoPlay value, not a boolean despite the is prefix, so callers must compare
     * the number; a fresh object returns 1.
     */
    public int isAutoPlay() {
        return AutoPlay;
    }

    public void setAutoPlay(int AutoPlay) {
        this.AutoPlay = AutoPlay;
    }
}
