/*
 * Holds the observable state of one full-marks section screen as MutableLiveData fields, with no
 * logic of its own: counts, texts, question types, levels, media urls, flat item lists and the
 * same items grouped by string key. Whoever owns the view model writes the values and observers
 * read them, and each field stays unset until first written.
 */
package com.wh.listen.fullmarks.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.wh.listen.fullmarks.data2.Level
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.QuestionType
import com.wh.listen.fullmarks.data2.SpecialData

class FullMarksSectionViewModel : ViewModel() {

    val sectionCount: MutableLiveData<Int> = MutableLiveData()

    val sectionTitle: MutableLiveData<String> = MutableLiveData()

    val sectionSubtitle: MutableLiveData<String> = MutableLiveData()

    //描述
    val sectionDesc: MutableLiveData<String> = MutableLiveData()

    //备注
    val sectionTip: MutableLiveData<String> = MutableLiveData()

    //题型
    val questionTypes: MutableLiveData<ArrayList<QuestionType>> = MutableLiveData()

    //等级
    val levels: MutableLiveData<ArrayList<Level>> = MutableLiveData()
    //hint
    val hintText: MutableLiveData<String> = MutableLiveData()
    //音频
    val audioUrl: MutableLiveData<String> = MutableLiveData()
    //图片
    val imageUrl: MutableLiveData<String> = MutableLiveData()

    //标记
    val tag = MutableLiveData<String>()


    //总数
    val total = MutableLiveData<Int>()

    /**
     * Flat list of special items; specialGroups below holds items of the same type split under
     * string keys, and nothing here keeps the two in step.
     */
    val specialList = MutableLiveData<List<SpecialData>>()

    val questionList = MutableLiveData<List<QuestionData>>()
    //题目组
    val specialGroups: MutableLiveData<Map<String, List<SpecialData>>> = MutableLiveData()

    /**
     * Question data grouped by string key, each key mapping to its own list; the code that fills
     * it decides the keys.
     */
    val questionGroups: MutableLiveData<Map<String, List<QuestionData>>> = MutableLiveData()

}
