/*
 * Holds the state of a question screen in one ViewModel: titles, pager model, audio data and
 * groups, page and question indices, counts, score, load flag and identifiers. Being a ViewModel,
 * it outlives configuration changes of the screen that owns it. Each field is a private
 * MutableLiveData paired with a setter that assigns its value and, for most fields, a getter that
 * reads the current value back. Because the LiveData objects are never exposed, nothing can
 * observe them, so callers must pull values through the getters. Setters write through
 * LiveData.setValue, so they must run on the main thread.
 */
package com.wh.tlbfb.qv.question.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.AudioGroup
import com.wh.tlbfb.qv.data.QuestionPagerModel

class QuestionDataViewModel : ViewModel() {
    /**
     * Every field starts with no value, so each nullable getter returns null until its setter has
     * run.
     */
    private val topicTitle = MutableLiveData<String?>()
    private val pagerModel = MutableLiveData<QuestionPagerModel?>()
    private val audioData = MutableLiveData<AudioData?>()
    private val audioGroups = MutableLiveData<List<AudioGroup>?>()
    private val sheetTitle = MutableLiveData<String?>()
    private val pageIndex = MutableLiveData<Int?>()
    private val questionCount = MutableLiveData<Int?>()
    private val currentIndex = MutableLiveData<Int?>()
    private val totalPages = MutableLiveData<Int?>()
    private val loaded = MutableLiveData<Boolean?>()
    private val audioUrl = MutableLiveData<String?>()
    private val sectionIndex = MutableLiveData<Int?>()
    private val pageTitle = MutableLiveData<String?>()
    private val score = MutableLiveData<Int?>()
    private val partId = MutableLiveData<Int?>()
    private val specialId = MutableLiveData<String?>()
    private val level = MutableLiveData<Int?>()

    fun setPartId(value: Int?) {
        partId.value = value
    }

    fun setSpecialId(value: String?) {
        specialId.value = value
    }

    fun setLevel(value: Int?) {
        level.value = value
    }

    fun setSectionIndex(value: Int?) {
        sectionIndex.value = value
    }

    fun getSectionIndex(): Int? {
        return sectionIndex.value
    }

    fun setPageTitle(value: String?) {
        pageTitle.value = value
    }

    fun getPageTitle(): String? {
        return pageTitle.value
    }

    fun setScore(value: Int?) {
        score.value = value
    }

    fun getScore(): Int? {
        return score.value
    }

    fun setAudioUrl(value: String?) {
        audioUrl.value = value
    }

    fun getAudioUrl(): String? {
        return audioUrl.value
    }

    fun setLoaded(value: Boolean?) {
        loaded.value = value
    }

    /**
     * Throws NullPointerException when setLoaded has not been called yet or was last given null,
     * because the stored value is force-unwrapped, so call setLoaded first.
     */
    fun isLoaded(): Boolean {
        return loaded.value!!
    }

    fun setTotalPages(value: Int?) {
        totalPages.value = value
    }

    fun getTotalPages(): Int? {
        return totalPages.value
    }

    fun setCurrentIndex(value: Int?) {
        currentIndex.value = value
    }

    fun getCurrentIndex(): Int? {
        return currentIndex.value
    }

    fun setQuestionCount(value: Int?) {
        questionCount.value = value
    }

    /**
     * Same force-unwrap as isLoaded: reading before setQuestionCount, or after it was set to null,
     * throws instead of returning null.
     */
    fun getQuestionCount(): Int {
        return questionCount.value!!
    }

    fun setPageIndex(value: Int?) {
        pageIndex.value = value
    }

    /**
     * Also throws on an unset or null page index, unlike getCurrentIndex and getTotalPages, which
     * return null in that case.
     */
    fun getPageIndex(): Int {
        return pageIndex.value!!
    }

    fun setTopicTitle(value: String?) {
        topicTitle.value = value
    }

    fun getTopicTitle(): String? {
        return topicTitle.value
    }

    fun setAudioGroups(value: List<AudioGroup>?) {
        audioGroups.value = value
    }

    fun getAudioGroups(): List<AudioGroup>? {
        return audioGroups.value
    }

    fun setPagerModel(value: QuestionPagerModel?) {
        pagerModel.value = value
    }

    fun getPagerModel(): QuestionPagerModel? {
        return pagerModel.value
    }

    fun setAudioData(value: AudioData?) {
        audioData.value = value
    }

    fun getAudioData(): AudioData? {
        return audioData.value
    }


    fun setSheetTitle(value: String?) {
        sheetTitle.value = value
    }

    fun getSheetTitle(): String? {
        return sheetTitle.value
    }
}
