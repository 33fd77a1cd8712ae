/*
 * Keeps the question screen's state in a ViewModel, with each value wrapped in its own
 * MutableLiveData. Callers read and write plain values through getter and setter pairs. The
 * LiveData objects themselves are never handed out, so nothing can observe them through this
 * class. Each setter uses setValue, which LiveData only allows on the main thread.
 */
package com.gardavio.eng100.listentest.pro.question.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public class QuestionRealViewModel extends ViewModel {
    /**
     * Every field starts with no value, so each getter returns null until its setter has run at
     * least once.
     */
    private MutableLiveData<QuestionInfo> questionInfo = new MutableLiveData<>();
    private MutableLiveData<List<SampleQuestionInfo.TableBean>> tableBeans = new MutableLiveData<>();
    private MutableLiveData<Integer> pageIndex = new MutableLiveData<>();
    private MutableLiveData<String> answerText = new MutableLiveData<>();
    private MutableLiveData<String> sampleCode = new MutableLiveData<>();
    private MutableLiveData<String> titleText = new MutableLiveData<>();
    private MutableLiveData<String> titleAudio = new MutableLiveData<>();
    private MutableLiveData<String> bookType = new MutableLiveData<>();
    private MutableLiveData<String> deviceToken = new MutableLiveData<>();
    private MutableLiveData<String> uCode = new MutableLiveData<>();
    private MutableLiveData<Boolean> submitted = new MutableLiveData<>();
    private MutableLiveData<String> questionCode = new MutableLiveData<>();
    private MutableLiveData<String> bookCode = new MutableLiveData<>();
    private MutableLiveData<String> bookTitle = new MutableLiveData<>();
    private MutableLiveData<String> answerType = new MutableLiveData<>();

    /**
     * Returns the boxed value, so it is null until setSubmitted is called, and unboxing it into a
     * boolean before then throws.
     */
    public Boolean getSubmitted() {
        return submitted.getValue();
    }

    /**
     * Takes a primitive, so false can be stored but null cannot be written back through this
     * method.
     */
    public void setSubmitted(boolean submit) {
        this.submitted.setValue(submit);
    }

    public QuestionInfo getQuestionInfo() {
        return questionInfo.getValue();
    }

    public void setQuestionInfo(QuestionInfo info) {
        this.questionInfo.setValue(info);
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up for every
     * other reader without a setter call.
     */
    public List<SampleQuestionInfo.TableBean> getTableBeans() {
        return tableBeans.getValue();
    }

    public void setTableBeans(List<SampleQuestionInfo.TableBean> list) {
        this.tableBeans.setValue(list);
    }

    /**
     * The Integer is unboxed on return, so calling this before setPageIndex throws a
     * NullPointerException instead of returning 0.
     */
    public int getPageIndex() {
        return pageIndex.getValue();
    }

    /**
     * Example: after setPageIndex(3), getPageIndex() returns 3 for as long as this ViewModel
     * instance lives.
     */
    public void setPageIndex(int index) {
        this.pageIndex.setValue(index);
    }

    public String getAnswerText() {
        return answerText.getValue();
    }

    public void setAnswerText(String answerText) {
        this.answerText.setValue(answerText);
    }

    public String getSampleCode() {
        return sampleCode.getValue();
    }

    public void setSampleCode(String sampleCode) {
        this.sampleCode.setValue(sampleCode);
    }

    public String getTitleText() {
        return titleText.getValue();
    }

    public void setTitleText(String titleText) {
        this.titleText.setValue(titleText);
    }

    public String getTitleAudio() {
        return titleAudio.getValue();
    }

    public void setTitleAudio(String titleAudio) {
        this.titleAudio.setValue(titleAudio);
    }

    public String getBookType() {
        return bookType.getValue();
    }

    public void setBookType(String bookType) {
        this.bookType.setValue(bookType);
    }

    public String getDeviceToken() {
        return deviceToken.getValue();
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken.setValue(deviceToken);
    }

    public String getUCode() {
        return uCode.getValue();
    }

    public void setUCode(String uCode) {
        this.uCode.setValue(uCode);
    }

    public String getQuestionCode() {
        return questionCode.getValue();
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode.setValue(questionCode);
    }

    public String getBookCode() {
        return bookCode.getValue();
    }

    public void setBookCode(String bookCode) {
        this.bookCode.setValue(bookCode);
    }

    public String getBookTitle() {
        return bookTitle.getValue();
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle.setValue(bookTitle);
    }

    public String getAnswerType() {
        return answerType.getValue();
    }

    public void setAnswerType(String answerType) {
        this.answerType.setValue(answerType);
    }
}
