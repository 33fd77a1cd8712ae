/*
 * View contract, on top of MvpView, for an answer screen: hint text, a result code with message,
 * plain messages, and a final score with its parameter map.
 */
package com.wh.listen.talk.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.Map;

public interface ListenTalkAnswerView extends MvpView {

    void showHint(String hint);
    void onResult(int code, String msg);
    void showMessage(String msg);
    void onFinish(String resultScore, Map<String, String> params);
}
