/*
 * Callback contract for loading a sample's details, a QR table entry, a cache step and one
 * question's answer info. Each has a paired success and failure method, and loading indicators are
 * inherited from `LoadingView`.
 */
package com.gardavio.eng100.listentest.pro.sample.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;

/**
 * 试卷详情接口回调
 */
public interface LoadSampleView extends LoadingView {

    /**
     * 加载试卷详情信息成功
     *
     * @param bean 试卷详情
     */
    void loadDataSuccess(SampleInfo bean);

    /**
     * 加载试卷失败
     *
     * @param errMsg 失败原因
     */
    void loadDataFailure(String errMsg);
    
    void loadQRSuccess(BookInfo.TableBean bean);

    /**
     * 加载试卷题目二维码列表失败
     *
     * @param errMsg 失败原因
     */
    void loadQRFailure(String errMsg);

    void loadCacheSuccess();

    void loadCacheFailure();

    /**
     * Answer info arrives as separate values rather than a bean: a speed, a url, the question
     * text, start and end time strings and two answer strings.
     */
    void getQuestionAnswerInfoSuccess(int speed, String url, String question, String startTime, String endTime, String answer, String answerEnglish);

    void getQuestionAnswerInfoFailure(int type, String msg, String tag);
}
