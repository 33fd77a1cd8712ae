/*
 * Holds one record as sixteen String fields with plain getters and setters and no conversion or
 * validation; each field is null until set.
 */
package com.gardavio.eng100.base.bean;

/**
 * No equals or hashCode override, so two records with equal fields are still distinct keys in a
 * set or map; matching records means comparing fields such as RecordCode by hand.
 */
public class RecordInfo {

    private String RecordCode;
    private String QCode;
    private String UCode;
    private String BookCode;
    private String BookType;
    private String BookTitle;
    /**
     * RightP is a string; any numeric use needs parsing by the caller.
     */
    private String RightP;
    /**
     * Json is a plain string; any JSON inside it is not parsed here and must be decoded by the
     * caller.
     */
    private String Json;
    /**
     * IsSync is a string, not a boolean, so a check must compare text; nothing here restricts its
     * values.
     */
    private String IsSync;
    /**
     * Date is a String, not a java.util.Date; its format is whatever the setter was given.
     */
    private String Date;
    private String QTitle;
    private String AnswerType;
    private String TitleAudio;
    private String TitleText;
    private String WorkType;
    private String WorkID;

    public String getWorkType() {
        return WorkType;
    }

    public void setWorkType( String WorkType ) {
        this.WorkType = WorkType;
    }

    public String getWorkID() {
        return WorkID;
    }

    public void setWorkID( String WorkID ) {
        this.WorkID = WorkID;
    }

    public String getAnswerType() {
        return AnswerType;
    }

    public void setAnswerType( String AnswerType ) {
        this.AnswerType = AnswerType;
    }

    public String getTitleAudio() {
        return TitleAudio;
    }

    public void setTitleAudio( String TitleAudio ) {
        this.TitleAudio = TitleAudio;
    }

    public String getTitleText() {
        return TitleText;
    }

    public void setTitleText( String TitleText ) {
        this.TitleText = TitleText;
    }

    public String getQTitle() {
        return QTitle;
    }

    public void setQTitle( String QTitle ) {
        this.QTitle = QTitle;
    }

    public String getRecordCode() {
        return RecordCode;
    }

    public void setRecordCode( String RecordCode ) {
        this.RecordCode = RecordCode;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode( String QCode ) {
        this.QCode = QCode;
    }

    public String getUCode() {
        return UCode;
    }

    public void setUCode( String UCode ) {
        this.UCode = UCode;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode( String BookCode ) {
        this.BookCode = BookCode;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType( String BookType ) {
        this.BookType = BookType;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle( String BookTitle ) {
        this.BookTitle = BookTitle;
    }

    public String getRightP() {
        return RightP;
    }

    public void setRightP( String RightP ) {
        this.RightP = RightP;
    }

    public String getJson() {
        return Json;
    }

    public void setJson( String Json ) {
        this.Json = Json;
    }

    public String getIsSync() {
        return IsSync;
    }

    public void setIsSync( String IsSync ) {
        this.IsSync = IsSync;
    }

    public String getDate() {
        return Date;
    }

    public void setDate( String Date ) {
        this.Date = Date;
    }

}
