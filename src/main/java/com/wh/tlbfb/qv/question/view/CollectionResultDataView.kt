package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.db.entity.OrganizationResult
import com.gardavio.eng100.base.mvp.view.impl.BaseView

/**
 * View callback that hands the screen one OrganizationResult to display.
 */
interface CollectionResultDataView:BaseView {
    fun onOrganizationResultData(questionBean:OrganizationResult)
}
