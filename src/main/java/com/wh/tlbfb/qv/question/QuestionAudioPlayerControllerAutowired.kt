package com.wh.tlbfb.qv.question

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Fills QuestionAudioPlayerController's @Autowired fields from the "/question/audioplayer" route
 * extras bookCode, qPCode and qPTitle.
 */
class `QuestionAudioPlayerController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as QuestionAudioPlayerController
        val intent = substitute.intent
        substitute.audioDir = intent.getStringExtra("bookCode")
        substitute.audioFileName = intent.getStringExtra("qPCode")
        substitute.title = intent.getStringExtra("qPTitle")
    }
}
