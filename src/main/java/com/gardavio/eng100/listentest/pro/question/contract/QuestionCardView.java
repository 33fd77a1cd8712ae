/*
 * View contract for a question card list: it receives the questions, then a current index and a
 * selected position to mark.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public interface QuestionCardView extends MvpView {
    void showQuestionList(List<SampleQuestionInfo.TableBean.QuestionListBean> list);

    void setCurrentIndex(int index);

    void setSelectedIndex(int position);
}
