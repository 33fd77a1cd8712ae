/*
 * Fills the caller's map with the four "question" routes, all ACTIVITY targets keyed by path in
 * group "question". /question/answer and /question/realanswer declare identical maps but point to
 * different controllers, so only the path picks which one opens.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.wh.tlbfb.qv.question.QuestionAudioPlayerController;
import com.wh.tlbfb.qv.question.QuestionController;
import com.wh.tlbfb.qv.question.QuestionRealController;
import com.wh.tlbfb.qv.question.QuestionResultController;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$question implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Thirteen keys: isPromptQuestion and isTestReview at code 0; answerType, actionType,
    // currentPager and bookType at 3; and the other seven at 8.
    atlas.put("/question/answer", RouteMeta.build(RouteType.ACTIVITY, QuestionController.class, "/question/answer", "question", new HashMap<String, Integer>() {{put("bookCode", 8); put("answerCode", 8); put("resultData", 8); put("isPromptQuestion", 0); put("answerType", 3); put("isTestReview", 0); put("qPTitle", 8); put("version", 8); put("workID", 8); put("actionType", 3); put("qPCode", 8); put("currentPager", 3); put("bookType", 3); }}, -1, Integer.MIN_VALUE));
    // Declares just bookCode, qPCode and qPTitle, all code 8.
    atlas.put("/question/audioplayer", RouteMeta.build(RouteType.ACTIVITY, QuestionAudioPlayerController.class, "/question/audioplayer", "question", new HashMap<String, Integer>() {{put("bookCode", 8); put("qPCode", 8); put("qPTitle", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/question/realanswer", RouteMeta.build(RouteType.ACTIVITY, QuestionRealController.class, "/question/realanswer", "question", new HashMap<String, Integer>() {{put("bookCode", 8); put("answerCode", 8); put("resultData", 8); put("isPromptQuestion", 0); put("answerType", 3); put("isTestReview", 0); put("qPTitle", 8); put("version", 8); put("workID", 8); put("actionType", 3); put("qPCode", 8); put("currentPager", 3); put("bookType", 3); }}, -1, Integer.MIN_VALUE));
    // isPromptQuestionSuccess is the one code-0 key and questionInfo is code 8. promptType and
    // showType are 3, alongside answerType and bookType.
    atlas.put("/question/result", RouteMeta.build(RouteType.ACTIVITY, QuestionResultController.class, "/question/result", "question", new HashMap<String, Integer>() {{put("bookCode", 8); put("answerCode", 8); put("resultData", 8); put("userRanking", 8); put("answerType", 3); put("qPTitle", 8); put("questionInfo", 8); put("version", 8); put("workID", 8); put("promptType", 3); put("qPCode", 8); put("showType", 3); put("isPromptQuestionSuccess", 0); put("bookType", 3); }}, -1, Integer.MIN_VALUE));
  }
}
