/*
 * Receives the three results QuestionTablePresenter produces: flattened questions, a section index
 * and the unanswered count.
 */
package com.gardavio.eng100.listentest.pro.question.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public interface QuestionTableView extends MvpView {
    //处理题目数据
    void onQuestionTableData(List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeanList);

    //跳转页码
    void onQuestionPage(int page);

    void onNoAnswerCount(int count);
}
