package com.wh.tlbfb.qv.data

/**
 * 判题结果
 */
enum class ResultType(val type: Int) {
    blank(0),       //未作答
    correct(1),     //正确
    wrong(2),       //错误
    unjudgeable(3)  //无法自动判断
}
