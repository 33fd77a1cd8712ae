/*
 * Loads the six "listenspeak" routes into the caller's map, each an ACTIVITY target in group
 * "listenspeak" keyed by its path. The parameter maps use codes 0, 3 and 8, plus 10 on
 * /listenspeak/sample only. /listenspeak/booklist passes null because it declares no extras.
 * loadInto keeps no state and only writes into atlas.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.wh.listen.speak.test.ListenSpeakBookController;
import com.wh.listen.speak.test.ListenSpeakController;
import com.wh.listen.speak.test.ListenSpeakFirstController;
import com.wh.listen.speak.test.ListenSpeakLastController;
import com.wh.listen.speak.test.ListenSpeakResultController;
import com.wh.listen.speak.test.ListenSpeakSampleController;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$listenspeak implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Has the same thirteen keys and codes as /question/answer and /question/realanswer, so one
    // set of extras matches any of the three targets.
    atlas.put("/listenspeak/answer", RouteMeta.build(RouteType.ACTIVITY, ListenSpeakController.class, "/listenspeak/answer", "listenspeak", new HashMap<String, Integer>() {{put("bookCode", 8); put("answerCode", 8); put("resultData", 8); put("isPromptQuestion", 0); put("answerType", 3); put("isTestReview", 0); put("qPTitle", 8); put("version", 8); put("workID", 8); put("actionType", 3); put("qPCode", 8); put("currentPager", 3); put("bookType", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/listenspeak/booklist", RouteMeta.build(RouteType.ACTIVITY, ListenSpeakBookController.class, "/listenspeak/booklist", "listenspeak", null, -1, Integer.MIN_VALUE));
    // Fifteen keys, all code 8 except answerType and bookType at 3. isAnswered and status are code
    // 8, as on /fullmarks/firstpager.
    atlas.put("/listenspeak/firstpager", RouteMeta.build(RouteType.ACTIVITY, ListenSpeakFirstController.class, "/listenspeak/firstpager", "listenspeak", new HashMap<String, Integer>() {{put("bookCode", 8); put("userMark", 8); put("answerCode", 8); put("answerDate", 8); put("userRanking", 8); put("answerType", 3); put("dataStatus", 8); put("qPTitle", 8); put("version", 8); put("workID", 8); put("isAnswered", 8); put("qPCode", 8); put("status", 8); put("bookType", 3); put("bookTitle", 8); }}, -1, Integer.MIN_VALUE));
    // isUpload is the only code-0 key here, and the rest are code 8 except answerType at 3.
    atlas.put("/listenspeak/lastpager", RouteMeta.build(RouteType.ACTIVITY, ListenSpeakLastController.class, "/listenspeak/lastpager", "listenspeak", new HashMap<String, Integer>() {{put("answerCode", 8); put("data", 8); put("qPCode", 8); put("answerType", 3); put("isUpload", 0); put("qPTitle", 8); put("workID", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/listenspeak/result", RouteMeta.build(RouteType.ACTIVITY, ListenSpeakResultController.class, "/listenspeak/result", "listenspeak", new HashMap<String, Integer>() {{put("bookCode", 8); put("answerCode", 8); put("userRanking", 8); put("qPCode", 8); put("answerType", 3); put("showType", 3); put("qPTitle", 8); put("version", 8); put("workID", 8); put("bookType", 3); }}, -1, Integer.MIN_VALUE));
    // bookData is the single extra, and it is the only key in these files with code 10.
    atlas.put("/listenspeak/sample", RouteMeta.build(RouteType.ACTIVITY, ListenSpeakSampleController.class, "/listenspeak/sample", "listenspeak", new HashMap<String, Integer>() {{put("bookData", 10); }}, -1, Integer.MIN_VALUE));
  }
}
