/*
 * Stores one answer record as thirteen String properties, each reached through its own getter and
 * setter, with no behavior beyond that. Some fields are declared beside their accessors and the
 * rest are grouped further down, but declaration order has no effect here. Every value starts null
 * and none is checked, so a record can be passed around partly filled.
 */
package com.gardavio.eng100.listening.bean;

public class RecordInfo {
    /**
     * 题目音频
     */
    private String TitleAudio;

    public String getTitleAudio() {
        return TitleAudio;
    }

    /**
     * Assigns without this. because the lower-case parameter name does not hide the upper-case
     * field.
     */
    public void setTitleAudio(String titleAudio) {
        TitleAudio = titleAudio;
    }

    /**
     * Held and returned exactly as given; nothing ties it to TitleAudio or QTitle.
     */
    private String TitleText;

    public String getTitleText() {
        return TitleText;
    }

    public void setTitleText(String titleText) {
        TitleText = titleText;
    }

    /**
     * 题目标题
     */
    private String QTitle;

    public String getQTitle() {
        return QTitle;
    }

    public void setQTitle(String QTitle) {
        this.QTitle = QTitle;
    }

    /**
     * 主键编号
     */
    private String RecordCode;
    /**
     * 题目（大题）编号
     */
    private String QCode;
    /**
     * 用户编号
     */
    private String UCode;
    /**
     * 教辅编号
     */
    private String BookCode;
    /**
     * 教辅类型
     */
    private String BookType;
    /**
     * 教辅名称
     */
    private String BookTitle;
    /**
     * 正确率
     */
    private String RightP;
    /**
     * 答题的json数据
     */
    private String Json;
    /**
     * 是否同步
     */
    private String IsSync;
    /**
     * 最后修改日期
     */
    private String Date;

    public String getRecordCode() {
        return RecordCode;
    }

    public void setRecordCode(String recordCode) {
        RecordCode = recordCode;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String bookCode) {
        BookCode = bookCode;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String bookType) {
        BookType = bookType;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String bookTitle) {
        BookTitle = bookTitle;
    }

    public String getRightP() {
        return RightP;
    }

    public void setRightP(String rightP) {
        RightP = rightP;
    }

    /**
     * Returns the answer data as raw text; parsing it into a structure is left to the caller, and
     * null means it was never set.
     */
    public String getJson() {
        return Json;
    }

    public void setJson(String json) {
        Json = json;
    }

    /**
     * IsSync is a String, so its state is read by comparing text rather than by a boolean test.
     */
    public String getIsSync() {
        return IsSync;
    }

    public void setIsSync(String isSync) {
        IsSync = isSync;
    }

    /**
     * The date is kept as unparsed text, so ordering records by it depends on its text format
     * rather than on a date type.
     */
    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
