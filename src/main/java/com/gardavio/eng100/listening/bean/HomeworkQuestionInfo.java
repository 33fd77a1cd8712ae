/*
 * Plain holder for 21 string fields describing one question, its book, and the user's answer and
 * score. Each field has a getter and setter that store or return the value unchanged. It has no
 * logic, validation or Parcel support, and all fields are null until set. Several setters assign
 * the capitalized field from a lowercase parameter without this., which works only while the two
 * names differ.
 */
package com.gardavio.eng100.listening.bean;

public class HomeworkQuestionInfo {

    private String PreviewUrl;
    private String QuestionVersion;
    private String IsExamine;
    private String BookTitle;
    /**
     * Held separately from BookTitle; the class neither fills one from the other nor checks that
     * they agree.
     */
    private String BookName;
    private String BookCode;
    private String BookType;
    private String QCode;
    private String TitleText;
    private String TitleAudio;
    private String FileHash;
    private String CommonFileUrl;
    private String CommonFileHash;
    private String FileUrl;
    private String AnswerInfo;
    private String AnswerDate;
    /**
     * A string, not a boolean. The class accepts any text, so callers decide which values count as
     * answered.
     */
    private String IsAnswer;
    private String FullMark;
    private String AnswerCode;
    /**
     * UserMark and FullMark are kept as independent strings. Nothing here checks that one does not
     * exceed the other, and any sum or percentage needs parsing first.
     */
    private String UserMark;
    private String UserLevel;

    public String getPreviewUrl() {
        return PreviewUrl;
    }

    /**
     * Uses this. because the parameter has the field's exact name; without it the assignment would
     * target the parameter and the field would stay null.
     */
    public void setPreviewUrl(String PreviewUrl) {
        this.PreviewUrl = PreviewUrl;
    }

    public String getIsExamine() {
        return IsExamine;
    }

    public void setIsExamine(String isExamine) {
        // The parameter isExamine differs from the field only in its first letter. Renaming it to
        // IsExamine would make this assign the parameter to itself and leave the field null.
        IsExamine = isExamine;
    }

    public String getQuestionVersion() {
        return QuestionVersion;
    }

    public void setQuestionVersion(String QuestionVersion) {
        this.QuestionVersion = QuestionVersion;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public void setBookTitle(String BookTitle) {
        this.BookTitle = BookTitle;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String BookType) {
        this.BookType = BookType;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getTitleText() {
        return TitleText;
    }

    public void setTitleText(String TitleText) {
        this.TitleText = TitleText;
    }

    public String getTitleAudio() {
        return TitleAudio;
    }

    public void setTitleAudio(String TitleAudio) {
        this.TitleAudio = TitleAudio;
    }

    public String getFileHash() {
        return FileHash;
    }

    public void setFileHash(String FileHash) {
        this.FileHash = FileHash;
    }

    public String getCommonFileUrl() {
        return CommonFileUrl;
    }

    public void setCommonFileUrl(String CommonFileUrl) {
        this.CommonFileUrl = CommonFileUrl;
    }

    public String getCommonFileHash() {
        return CommonFileHash;
    }

    public void setCommonFileHash(String CommonFileHash) {
        this.CommonFileHash = CommonFileHash;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String FileUrl) {
        this.FileUrl = FileUrl;
    }

    public String getAnswerInfo() {
        return AnswerInfo;
    }

    public void setAnswerInfo(String answerInfo) {
        AnswerInfo = answerInfo;
    }

    public String getAnswerDate() {
        return AnswerDate;
    }

    public void setAnswerDate(String answerDate) {
        AnswerDate = answerDate;
    }

    public String getIsAnswer() {
        return IsAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        IsAnswer = isAnswer;
    }

    public String getFullMark() {
        return FullMark;
    }

    public void setFullMark(String fullMark) {
        FullMark = fullMark;
    }

    public String getAnswerCode() {
        return AnswerCode;
    }

    public void setAnswerCode(String answerCode) {
        AnswerCode = answerCode;
    }

    public String getUserMark() {
        return UserMark;
    }

    public void setUserMark(String userMark) {
        UserMark = userMark;
    }

    public String getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(String userLevel) {
        UserLevel = userLevel;
    }
}
