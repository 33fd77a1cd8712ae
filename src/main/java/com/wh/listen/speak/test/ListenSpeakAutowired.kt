/*
 * Each class copies Intent extras onto one listen-speak controller when inject is called with that
 * controller. The key strings must match the keys the sender put in the Intent.
 */
package com.wh.listen.speak.test

import com.alibaba.android.arouter.facade.template.ISyringe

/*
 * Fill the listen-speak screens' @Autowired fields from their route extras (ARouter finds these by the
 * name X$$ARouter$$Autowired). A missing string extra keeps the field's default.
 */

class `ListenSpeakSampleController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        // A target of any other type throws ClassCastException here.
        val t = target as ListenSpeakSampleController
        // getParcelableExtra returns null when the extra is absent, so, unlike the string fields
        // elsewhere, a missing bookData overwrites the field with null.
        t.bookData = t.intent.getParcelableExtra("bookData")
    }
}

class `ListenSpeakFirstController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val t = target as ListenSpeakFirstController
        val i = t.intent
        // The current field value is the fallback, so a second inject with fewer extras keeps the
        // values set earlier.
        t.bookCode = i.getStringExtra("bookCode") ?: t.bookCode
        t.qPCode = i.getStringExtra("qPCode") ?: t.qPCode
        t.answerCode = i.getStringExtra("answerCode") ?: t.answerCode
        t.answerDate = i.getStringExtra("answerDate") ?: t.answerDate
        t.status = i.getStringExtra("status") ?: t.status
        t.dataStatus = i.getStringExtra("dataStatus") ?: t.dataStatus
        t.userMark = i.getStringExtra("userMark") ?: t.userMark
        t.isAnswered = i.getStringExtra("isAnswered") ?: t.isAnswered
        t.userRanking = i.getStringExtra("userRanking") ?: t.userRanking
        // Int extras pass the current field as the default, so an absent key leaves the field
        // unchanged, as with strings.
        t.bookType = i.getIntExtra("bookType", t.bookType)
        t.answerType = i.getIntExtra("answerType", t.answerType)
        t.bookTitle = i.getStringExtra("bookTitle") ?: t.bookTitle
        t.qPTitle = i.getStringExtra("qPTitle") ?: t.qPTitle
        t.version = i.getStringExtra("version") ?: t.version
        t.workID = i.getStringExtra("workID") ?: t.workID
    }
}

class `ListenSpeakLastController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val t = target as ListenSpeakLastController
        val i = t.intent
        // A missing boolean extra keeps the current isUpload value in the same way.
        t.isUpload = i.getBooleanExtra("isUpload", t.isUpload)
        t.answerCode = i.getStringExtra("answerCode") ?: t.answerCode
        t.qPCode = i.getStringExtra("qPCode") ?: t.qPCode
        t.qPTitle = i.getStringExtra("qPTitle") ?: t.qPTitle
        t.data = i.getStringExtra("data") ?: t.data
        t.workID = i.getStringExtra("workID") ?: t.workID
        t.answerType = i.getIntExtra("answerType", t.answerType)
    }
}

class `ListenSpeakResultController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val t = target as ListenSpeakResultController
        val i = t.intent
        t.bookCode = i.getStringExtra("bookCode") ?: t.bookCode
        // Keys and fields differ here: the qPCode and qPTitle extras fill paperCode and
        // paperTitle.
        t.paperCode = i.getStringExtra("qPCode") ?: t.paperCode
        t.paperTitle = i.getStringExtra("qPTitle") ?: t.paperTitle
        t.answerCode = i.getStringExtra("answerCode") ?: t.answerCode
        t.showType = i.getIntExtra("showType", t.showType)
        t.answerType = i.getIntExtra("answerType", t.answerType)
        // bookType is nullable here, so when it is null and the extra is absent, the field becomes
        // 0.
        t.bookType = i.getIntExtra("bookType", t.bookType ?: 0)
        t.workID = i.getStringExtra("workID") ?: t.workID
        t.userRanking = i.getStringExtra("userRanking") ?: t.userRanking
        t.version = i.getStringExtra("version") ?: t.version
    }
}
