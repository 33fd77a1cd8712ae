package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonArray
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.SpUtils
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.api.CourseWorkApi
import com.wh.listen.fullmarks.data.FullMarksKeys
import com.wh.listen.fullmarks.data2.CacheData
import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.Level
import com.wh.listen.fullmarks.data2.PartCellCache
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.QuestionType
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.listen.fullmarks.download.CoursePartView

/**
 * Course presenter of the full-marks screens (course intro, course home, skills and special sections): loads the course,
 * its parts, a part's specials or questions, and reads the last cell answered per part from the FullMarksKeys cache that
 * QuestionPresenter.saveCacheRecord writes. Lists arrive as DataArr, the course as Data; any other code shows Msg.
 */
class CoursePartPresenter(context: AppCompatActivity) : ActivityPresenter<CoursePartView>(context) {

    private val model = CourseWorkApi()

    fun loadCourseInfo(ucode: String?, token: String?, bookCode: String?, bookCate: String?) {
        model.requestCourseInfo(title, bookCode, bookCate, ucode, token, callback { info ->
            view?.showCourseInfo(JsonHelper.fromJson(info.data, CourseInfo::class.java))
        })
    }

    fun loadPartList(ucode: String?, token: String?, bookCode: String?) {
        model.requestPartInfo(title, bookCode, ucode, token, callback { info ->
            view?.showPartList(listOf<PartInfo>(info.dataArr))
        })
    }

    /** The skills section shows the list as it comes. */
    fun loadSpecialList(ucode: String?, token: String?, partId: Int?, partSign: Int?, bookCode: String?) {
        model.requestSpecialData(title, partId, partSign, bookCode, ucode, token, callback { info ->
            view?.showSpecialList(listOf<SpecialData>(info.dataArr))
        })
    }

    /** Special training gets the specials grouped by the tab they belong to (question type, else level). */
    fun loadSpecialList(ucode: String?, token: String?, partId: Int?, partSign: Int?, bookCode: String?,
                        types: List<QuestionType>?, levels: List<Level>?) {
        model.requestSpecialData(title, partId, partSign, bookCode, ucode, token, callback { info ->
            val list = listOf<SpecialData>(info.dataArr)
            view?.showSpecialMap(group(list, types, levels, { it.questionType }, { it.level }))
        })
    }

    /**
     * With a special id: that special's questions go to showQuestionList (position = the tapped row). Without one: the
     * part's questions, grouped by tab, go to showQuestionMap.
     */
    fun loadQuestionData(position: Int?, ucode: String?, token: String?, partId: Int?, partSign: Int?, specialId: String?,
                         specialTitle: String?, bookCode: String?, types: List<QuestionType>?, levels: List<Level>?) {
        model.requestQuestionList(title, partId, partSign, specialId, bookCode, ucode, token, callback { info ->
            val list = listOf<QuestionData>(info.dataArr)
            if (specialId.isNullOrEmpty()) {
                view?.showQuestionMap(group(list, types, levels, { it.questionType }, { it.qLevel?.toIntOrNull() }))
            } else {
                view?.showQuestionList(position, specialId, specialTitle, list)
            }
        })
    }

    /** Scrolls a section list to the cell last answered in this part, tab and level (0 when none). */
    fun getCachedQuestionCell(partId: Int?, questionType: String?, level: Int?) {
        val cell = cachedCell(partId)
        val same = cell != null && (questionType.isNullOrEmpty() || cell.questionType == questionType)
                && (level == null || level == 0 || cell.level == level)
        view?.showCourseCount(if (same) cell?.questionCell ?: 0 else 0)
    }

    /** Selects the tab of the cell last answered in this part. */
    fun getCachedTypeIndex(partId: Int?, types: List<QuestionType>?, levels: List<Level>?) {
        val cell = cachedCell(partId) ?: return
        val index = if (!types.isNullOrEmpty()) types.indexOfFirst { it.type == cell.questionType }
        else levels?.indexOfFirst { it.level == cell.level } ?: -1
        if (index >= 0) view?.showCourseCount(index)
    }

    private fun cachedCell(partId: Int?): PartCellCache? {
        val json = SpUtils.get(FullMarksKeys.fullMarksKey, FullMarksKeys.partCellAnsweredKey)
        if (json.isNullOrEmpty()) return null
        return JsonHelper.fromJson(json, CacheData::class.java)?.cacheDataList?.find { it.partID == partId }
    }

    private fun <T> group(list: List<T>, types: List<QuestionType>?, levels: List<Level>?,
                          type: (T) -> String?, level: (T) -> Int?): MutableMap<String, MutableList<T>> {
        val map = LinkedHashMap<String, MutableList<T>>()
        for (item in list) {
            val key = if (!types.isNullOrEmpty()) type(item) ?: "" else level(item)?.toString() ?: ""
            map.getOrPut(key) { ArrayList() }.add(item)
        }
        return map
    }

    private inline fun <reified T> listOf(array: JsonArray?): MutableList<T> =
        if (array == null) ArrayList() else ArrayList(JsonHelper.fromJsonArray(array, T::class.java))

    private fun callback(onData: (BaseInfo) -> Unit) = object : StringCallback() {
        override fun onSuccess(response: Response<String>?) {
            val info = JsonHelper.fromJson(response?.body(), BaseInfo::class.java)
            if (info?.code == rootCode) onData(info) else view?.showToast(info?.msg)
        }

        override fun onError(response: Response<String>?) {
            super.onError(response)
            view?.showToast(AndroidUtils.getString(R.string.NoNetWorkPrompt))
        }
    }
}
