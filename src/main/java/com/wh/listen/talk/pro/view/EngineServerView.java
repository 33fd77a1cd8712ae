/*
 * Callbacks for a load result and a review result, each with a success and a failure form; review
 * failure also carries an int error code.
 */
package com.wh.listen.talk.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.Map;

public interface EngineServerView extends MvpView {
    void onLoadSuccess(String responseInfo);

    void onLoadFailure(String info);

    void onReviewSuccess(String karKey, Map<String, String> info);

    void onReviewFailure(int errorCode,String info);
}
