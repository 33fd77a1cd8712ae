/*
 * Loads a student's wrong-question data through ErrorWorkApi and shows it in a WrongQuestionView,
 * with a loading indicator shown in onStart and hidden in onFinish. The callback passes both fresh
 * and cached bodies to parseResponse, which decodes the envelope and shows either the
 * WrongQuestion or the server's message.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.api.ErrorWorkApi
import com.wh.listen.fullmarks.data2.WrongQuestion
import com.wh.listen.fullmarks.download.WrongQuestionView

class WrongQuestionPresenter(context: AppCompatActivity) : ActivityPresenter<WrongQuestionView?>(context) {

    private var model: ErrorWorkApi? = ErrorWorkApi()

    fun fetchWrongQuestion(homeworkId: String?, studentCode: String?, studentID: String?) {
        // Passes title from the base presenter, then the identifiers in the order requestUserData
        // takes them; studentCode comes before homeworkId there, unlike this method's parameter
        // list.
        model?.requestUserData(
            title,
            studentCode,
            homeworkId,
            studentID,
            object : StringCallback() {

                override fun onSuccess(response: Response<String>?) {
                    parseResponse(response?.body())
                }

                override fun onCacheSuccess(response: Response<String>?) {
                    super.onCacheSuccess(response)
                    parseResponse(response?.body())
                }

                override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    view?.showLoading()
                }

                // Every transport failure is shown as the same no-network prompt.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.showToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    private fun parseResponse(body: String?) {
        val baseInfo = JsonHelper.fromJson(body, BaseInfo::class.java)
        // data is decoded only when code equals rootCode; any other code leaves it untouched and
        // toasts msg instead.
        if (baseInfo.code == rootCode) {
            val wrongQuestion =
                JsonHelper.fromJson(baseInfo.data, WrongQuestion::class.java)
            view?.showWrongQuestion(wrongQuestion)
        } else {
            view?.showToast(baseInfo.msg)
        }
    }
}
