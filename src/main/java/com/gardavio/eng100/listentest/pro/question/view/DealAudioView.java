/*
 * Callback a presenter uses to hand back a list of question audio entries together with a list of
 * test sections.
 */
package com.gardavio.eng100.listentest.pro.question.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.listentest.bean.QuestionAudio;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public interface DealAudioView extends MvpView {
    void dealAudioData(List<QuestionAudio> questionAudioList, List<SampleQuestionInfo.TableBean> natureNailingBeans);
}
