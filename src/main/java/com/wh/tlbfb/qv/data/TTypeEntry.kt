/*
 * Pairs each topic type with a Chinese display name and a broader QTypeEntry category, so several
 * types share one category: the three single-choice listening types all map to radio.
 */
package com.wh.tlbfb.qv.data

/**
 * Both properties are var on shared enum constants, so a change to one is seen by every user of
 * that constant.
 */
enum class TTypeEntry(
    // 主题类型
    var typeName:String,
    // 题型分类
    var qTypeEntry:QTypeEntry
) {
    none("空类型",QTypeEntry.none),
    title("标题",QTypeEntry.title),
    shorttopic_single("听力短对话选择题",QTypeEntry.radio),
    longtopic_single("听力长对话选择题",QTypeEntry.radio),
    monologue_single("听力独白选择题",QTypeEntry.radio),
    shorttopic_truefalse("听力短对话判断题",QTypeEntry.truefalse),
    longtopic_truefalse("听力长对话判断题",QTypeEntry.truefalse),
    longtopic_askanswer_blank("听力问答题",QTypeEntry.askquestion),
    monologue_truefalse("听力独白判断题",QTypeEntry.truefalse),
    sentence_blank("听力补全句子题",QTypeEntry.blank),
    longtopic_blank("听力补全对话题",QTypeEntry.blank),
    monologue_table_blank("听力独白表格填空题",QTypeEntry.table),
    longtopic_table_blank("听力长对话表格填空题",QTypeEntry.table),
    monologue_blank("听力补全短文题",QTypeEntry.blank),
    monologue_adapter_multiple("听力多选匹配题",QTypeEntry.blank),
    monologue_adapter_single("听力单选匹配题",QTypeEntry.blank),
    readingaloud("短文朗读",QTypeEntry.listenspeak_readingaloud),
    oralexpression("口头表达",QTypeEntry.listenspeak_oralexpression)
}
