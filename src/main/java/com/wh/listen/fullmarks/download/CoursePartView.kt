/*
 * View contract for a course screen that extends MessageView. An implementation receives course
 * info, a count, and lists or maps of questions, specials and parts to render. Most of the list
 * and map parameters are nullable, so implementations must handle null as well as empty input.
 */
package com.wh.listen.fullmarks.download

import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.SpecialData
import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface CoursePartView : MessageView {

    /**
     * 显示已学习习课程和试用课程数量
     */
    fun showCourseCount(count: Int)

    /**
     * 显示课程信息
     */
    fun showCourseInfo(courseInfo: CourseInfo)

    /**
     * 显示练习
     */
    fun showQuestions(questions: List<QuestionData>?)

    /**
     * 显示习题列表
     */
    fun showQuestionList(
        itemLevelId: Int?,
        itemLevelName: String?,
        startName: String?,
        questions: List<QuestionData>?
    )

    /**
     * 显示自定义题目列表
     */
    fun showQuestionMap(questionMap: MutableMap<String, MutableList<QuestionData>>?)

    /**
     * 显示专项列表
     */
    fun showSpecialList(specials: List<SpecialData>?)

    /**
     * 显示专项列表
     */
    fun showSpecialMap(questionMap: MutableMap<String, MutableList<SpecialData>>?)

    /**
     * Unlike the other list methods here, parts is non-null.
     */
    fun showPartList(parts: List<PartInfo>)


}
