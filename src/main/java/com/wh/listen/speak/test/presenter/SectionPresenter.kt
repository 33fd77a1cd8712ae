/*
 * Builds a summary of a stored question paper's sections for a SectionView. The block passed to
 * toObserable reads the paper text for a user and paper code from LocalDbDao, URL-decodes it, and
 * fills a default question-pager model with QuestionPagerJsonParser. It then copies each section's
 * description and score into SectionData and totals the count and score into an AllSection. The
 * ObserverImpl hands that result to showAllSection, or a fixed error text to showSection when
 * onError is called.
 */
package com.wh.listen.speak.test.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.listen.speak.test.callback.SectionView
import com.wh.tlbfb.qv.data.AllSection
import com.wh.tlbfb.qv.data.SectionData
import com.wh.tlbfb.qv.data.defaultQuestionPagerModel
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.view.QuestionPagerJsonParser
import java.util.ArrayList

class SectionPresenter(context: AppCompatActivity?) : ActivityPresenter<SectionView>(context) {

    fun loadSectionData(userCode: String?, qpCode: String?) {
        // Parses the stored paper in the background and totals its section count and scores
        toObserable({
            var oral = LocalDbDao(AndroidUtils.getAppContext()).getQuestionData(userCode, qpCode)
            oral = TextFormatUtils.decodeUrl(oral)
            val model = defaultQuestionPagerModel()
            val parser = QuestionPagerJsonParser()
            // convert fills the model passed in, and the sections are then read from that same
            // model.
            parser.convert(oral, model)
            val sectionList: MutableList<SectionData> = ArrayList<SectionData>()
            var num = 0
            var score = 0f
            val sections = model?.sections
            // When there are no sections, the result is AllSection(0, 0f, empty list) rather than
            // an error.
            if (sections != null) {
                for (section in sections) {
                    sectionList.add(SectionData(section.descriptText, section.score))
                    // num always ends equal to sectionList.size. For example, scores 10 and 15
                    // give num 2 and score 25.0. A null score throws at the !! on the next line.
                    num++
                    score += section.score!!.toFloat()
                }
            }
            // As the last expression of the block, this value is what the observable emits to
            // onNext.
            AllSection(num, score, sectionList)
        }, object : ObserverImpl<AllSection>() {
            override fun onNext(t: AllSection) {
                super.onNext(t)
                view?.showAllSection(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showSection("解析数据错误！")
            }
        })
    }
}
