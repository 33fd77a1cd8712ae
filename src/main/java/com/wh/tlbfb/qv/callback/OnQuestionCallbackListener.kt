package com.wh.tlbfb.qv.callback

/**
 * 用户交互监听器
 */
interface OnQuestionCallbackListener {

    /**
     * 此方法用于通知更新当前试题索引
     *
     * @param  index  当前索引位置
     */
    fun notifyIndex(index: Int)
}
