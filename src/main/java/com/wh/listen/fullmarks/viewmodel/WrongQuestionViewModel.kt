/*
 * Holds wrong-question screen state as MutableLiveData: the question record, a pager model with
 * its view entries, and title texts. It has no logic, and every field is unset until written.
 */
package com.wh.listen.fullmarks.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.wh.listen.fullmarks.data2.WrongQuestion
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.QuestionViewEntry

/**
 * 错题
 */
class WrongQuestionViewModel : ViewModel() {

    //题目信息
    val wrongQuestion = MutableLiveData<WrongQuestion>()

    val pagerModel: MutableLiveData<QuestionPagerModel> = MutableLiveData()

    val entries: MutableLiveData<List<QuestionViewEntry>> = MutableLiveData()

    val title: MutableLiveData<String> = MutableLiveData()

    val subtitle: MutableLiveData<String> = MutableLiveData()

}
