/*
 * Lists question kinds with Chinese labels; valueOf needs these exact lowercase names, and
 * typeName is var, so reassigning it changes the label app-wide.
 */
package com.wh.tlbfb.qv.data

//问题类型转换
enum class QTypeEntry(var typeName: String) {
    none("空类型"),
    title("标题"),  //普通标题
    radio("单选题"),
    checkbox("多选题"),
    blank("填空题"),
    table("表格题"),
    truefalse("判断题"),
    askquestion("问答题"),
    subjective("开放题"),
    listenspeak("听说"),//相当于是listeningspeaking
    listenspeak_readingaloud("短文朗读"),
    listenspeak_oralexpression("口头表达"),
}
