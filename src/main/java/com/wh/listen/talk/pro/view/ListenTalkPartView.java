/*
 * List view over QuestionInfo.PartInfo items that also shows a loading state, a result, a
 * question, and a parsed score bean with its raw score text.
 */
package com.wh.listen.talk.pro.view;

import com.wh.listen.talk.bean.ListenTalkResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;
import com.gardavio.eng100.base.mvp.view.DataListView;

public interface ListenTalkPartView extends DataListView<QuestionInfo.PartInfo> {

    void setLoading(boolean loading);
    void showResult(ListenTalkResultInfo result);
    void showQuestion(QuestionInfo questionInfo);
    void showScore(ScoreJsonBean jsonBean,String scoreInfo);
}
