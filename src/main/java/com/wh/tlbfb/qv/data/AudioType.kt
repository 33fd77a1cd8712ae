package com.wh.tlbfb.qv.data

/**
 * Gson maps these by constant name, not by type, unless annotated.
 */
enum class AudioType(val type: String) {
    Topic("Topic"),//话题
    Common("Common"),//共用指令
    Audio("audio"),//音频
    Tip("tip"),//引导语
    Record("record")
}
