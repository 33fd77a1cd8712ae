/*
 * Extends LoadDataView over QuestionInfo.PartInfo items with callbacks for the parsed XML config,
 * the result info, one part's ScoreJsonBean with its part string, and a removal outcome.
 */
package com.wh.listen.talk.pro.view;

import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.wh.listen.talk.bean.ListenTalkResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;

public interface ListenTalkQuestionView extends LoadDataView<QuestionInfo.PartInfo> {

    void loadXmlConfig(QuestionInfo info);

    void loadQuestionResult(ListenTalkResultInfo resultInfo);

    void parseQuestionPartInfo(ScoreJsonBean jsonBean, String part);

    void removeAnswerFinish(boolean isSuccess);
}
