/*
 * Keeps the outcome of a finished question set in one ViewModel: title, correct count, score
 * level, share link, feedback, grade label, remark, the full result object, the pager model and
 * the answer-sheet sections. Each value sits in a private MutableLiveData with a setter and a
 * getter that returns the current value. No LiveData is exposed, so screens read values through
 * the getters rather than observing them. Setters use setValue and must be called on the main
 * thread.
 */
package com.wh.tlbfb.qv.question.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.SheetSection

class QuestionResultViewModel : ViewModel() {
    /**
     * All fields start unset, and every getter here returns null until its matching setter has
     * run, since none force-unwraps.
     */
    private val resultTitle = MutableLiveData<String?>()
    private val scoreLevel = MutableLiveData<Int?>()
    private val correctCount = MutableLiveData<Int?>()
    private val shareUrl = MutableLiveData<String?>()
    private val feedbackText = MutableLiveData<String?>()
    private val gradeLabel = MutableLiveData<String?>()
    private val remark = MutableLiveData<String?>()
    private val resultData = MutableLiveData<ResultData?>()
    /**
     * A separate holder from the pager model in QuestionDataViewModel, so setting one does not
     * update the other.
     */
    private val pagerModel = MutableLiveData<QuestionPagerModel?>()
    private val sheetSections = MutableLiveData<List<SheetSection>?>()

    fun setResultTitle(value: String?) {
        resultTitle.value = value
    }

    fun getResultTitle(): String? {
        return resultTitle.value
    }

    fun setCorrectCount(value: Int?) {
        correctCount.value = value
    }

    fun getCorrectCount(): Int? {
        return correctCount.value
    }

    fun setShareUrl(value: String?) {
        shareUrl.value = value
    }

    fun getShareUrl(): String? {
        return shareUrl.value
    }

    fun setScoreLevel(value: Int?) {
        scoreLevel.value = value
    }

    fun getScoreLevel(): Int? {
        return scoreLevel.value
    }

    fun setFeedbackText(value: String?) {
        feedbackText.value = value
    }

    fun getFeedbackText(): String? {
        return feedbackText.value
    }

    fun setGradeLabel(value: String?) {
        gradeLabel.value = value
    }

    fun getGradeLabel(): String? {
        return gradeLabel.value
    }

    fun setRemark(value: String?) {
        remark.value = value
    }

    fun getRemark(): String? {
        return remark.value
    }

    /**
     * Replaces only the result object; the count, level and text fields are not derived from it
     * and must be set on their own.
     */
    fun setResultData(value: ResultData?) {
        resultData.value = value
    }

    fun getResultData(): ResultData? {
        return resultData.value
    }

    fun setPagerModel(value: QuestionPagerModel?) {
        pagerModel.value = value
    }

    fun getPagerModel(): QuestionPagerModel? {
        return pagerModel.value
    }

    fun setSheetSections(value: List<SheetSection>?) {
        sheetSections.value = value
    }

    fun getSheetSections(): List<SheetSection>? {
        return sheetSections.value
    }
}
