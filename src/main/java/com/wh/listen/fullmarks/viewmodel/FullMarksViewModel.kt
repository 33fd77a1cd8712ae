/*
 * Keeps course info, its part list and a special-data list as MutableLiveData for observers; no
 * logic, values unset until assigned.
 */
package com.wh.listen.fullmarks.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.SpecialData

class FullMarksViewModel: ViewModel() {

    val courseInfo = MutableLiveData<CourseInfo>()

    val partList = MutableLiveData<List<PartInfo>>()


    val specialList = MutableLiveData<List<SpecialData>>()
}
