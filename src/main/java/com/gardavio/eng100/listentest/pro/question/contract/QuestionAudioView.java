/*
 * View contract through which a presenter delivers the loaded audio list and its table entries
 * together in a single call.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.listentest.bean.QuestionAudio;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public interface QuestionAudioView extends MvpView {
    void showAudioAndTables(List<QuestionAudio> audios, List<SampleQuestionInfo.TableBean> tables);
}
