/*
 * Mutable holder for one audio clip entry: eleven private fields, each read and written only
 * through its own getter and setter, with no checks, logic or derived values between them.
 */
package com.gardavio.eng100.listentest.bean;

/**
 * One clip of a paper's audio as QuestionAudioPresenter builds the playlist: its file, the
 * separator clip before it, its text, the blank seconds after it and the page it belongs to.
 */
public class QuestionAudio {
    /**
     * Until a setter runs, every int field reads 0 and every String field reads null, and no
     * setter checks its argument, so a negative number or a null string is stored exactly as
     * given.
     */
    private int code;
    private int type;
    private int section;
    private String split;
    private String audio;
    private String text;
    private int currentDuration;
    private int afterTime;
    private int page;
    private int before;
    private int after;

    /**
     * Each getter returns the field as last written, so whoever fills this object decides every
     * value a reader sees.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getSplit() {
        return split;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public int getAfterTime() {
        return afterTime;
    }

    public void setAfterTime(int afterTime) {
        this.afterTime = afterTime;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getBefore() {
        return before;
    }

    public void setBefore(int before) {
        this.before = before;
    }

    public int getAfter() {
        return after;
    }

    public void setAfter(int after) {
        this.after = after;
    }
}
