/*
 * Loads the book list for a user and paper code through OralAnswerApi.fetchBookData and reports it
 * to a BookListView. The request callback brackets the call with showLoading in onStart and
 * hideLoading in onFinish. Network and cache bodies both go through parseResponse, which reads a
 * BaseInfo envelope and, when its code equals rootCode, turns dataArr into BookData items. The
 * integer handed to the view marks where the outcome came from: 0 for a live response or a server
 * failure, 1 for a cached response or no connection.
 */
package com.wh.listen.speak.test.presenter

import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.wh.listen.speak.test.api.OralAnswerApi
import com.wh.listen.speak.test.bean.BookData
import com.wh.listen.speak.test.callback.BookListView

class ListenSpeakPresenter(context: AppCompatActivity) :
    ActivityPresenter<BookListView>(context) {

    /**
     * Nullable and reassignable; if it is set to null, loadListenTest makes no request and the
     * view gets no callback at all.
     */
    var model: OralAnswerApi? = OralAnswerApi()

    fun loadListenTest(userCode: String?, qpCode: String?) {
        model?.fetchBookData(title, userCode, qpCode, object : StringCallback() {
            override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                view?.showLoading()
            }

            override fun onSuccess(response: Response<String>?) {
                LevelLogger.info("听说试题", response?.body())
                // Type 0 tags a result that came from the network.
                parseResponse(0, response?.body()!!)
            }

            override fun onCacheSuccess(response: Response<String>?) {
                super.onCacheSuccess(response)
                // Type 1 tags a result served from the OkGo cache, so the view can tell it apart
                // from a fresh one.
                parseResponse(1, response?.body()!!)
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                // With a connection the failure is treated as a server error (type 0); without one
                // the view is asked to show the network hint (type 1).
                if (NetworkUtils.isNetworkConnected()) {
                    view?.showBookMessage(0, "服务器异常")
                } else {
                    view?.showBookMessage(1, "请检查网络")
                }
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }


        })
    }

    private fun parseResponse(type: Int, response: String) {
        try {
            val info = JsonHelper.fromJson<BaseInfo>(response, BaseInfo::class.java)
            val code = info.code
            val datas = info.dataArr
            if (rootCode == code) {
                val book = JsonHelper.fromJsonArray<BookData>(datas, BookData::class.java)
                // A null or empty array is never shown as an empty list; the view is asked to
                // retry instead.
                if (book != null && book.isNotEmpty()) {
                    view?.showBookList(type, book.toMutableList())
                } else {
                    view?.onRetry()
                }
            } else {
                view?.showBookMessage(type, "服务器异常")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception thrown by either JSON step lands here and is reported with type 1,
            // whatever the response source.
            view?.showBookMessage(1, "解析数据异常")
        }
    }

}
