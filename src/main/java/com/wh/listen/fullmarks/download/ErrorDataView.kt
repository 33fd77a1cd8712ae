/*
 * View contract for error statistics, with count, type, title and times each delivered separately.
 */
package com.wh.listen.fullmarks.download

import com.gardavio.eng100.base.mvp.view.impl.MessageView

/**
 * errorCount and errorTimes are nullable, while the type and name strings are not.
 */
interface ErrorDataView : MessageView {

    /**
     * 展示错题次数
     */
    fun showErrorCount(errorCount: Int?)

    /**
     * 展示数据类型
     */
    fun showErrorType(errorName: String)

    /**
     * 展示标题
     */
    fun showErrorName(errorTypeName: String)

    /**
     * 展示错误次数
     */
    fun showErrorTimes(errorTimes: String?)

}
