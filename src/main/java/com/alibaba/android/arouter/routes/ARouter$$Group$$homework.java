/*
 * Registers one route, "/homework/review", in the "homework" group, pointing to the activity
 * HomeworkReviewActivity with seventeen declared extras. Like the other group loaders, it only
 * writes into the map it is given.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.gardavio.eng100.listening.pro.homework.HomeworkReviewActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$homework implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // "Status" is capitalized, so it is a different key from the lowercase "status" used on other
    // routes. bookType carries code 8 here, and answerType and modelType carry 3.
    atlas.put("/homework/review", RouteMeta.build(RouteType.ACTIVITY, HomeworkReviewActivity.class, "/homework/review", "homework", new HashMap<String, Integer>() {{put("Status", 8); put("bookCode", 8); put("userRanking", 8); put("qCode", 8); put("answerType", 3); put("modelType", 3); put("qPTitle", 8); put("version", 8); put("workID", 8); put("reviewUrl", 8); put("titleText", 8); put("qPCode", 8); put("titleAudio", 8); put("workType", 8); put("questionType", 8); put("bookTitle", 8); put("bookType", 8); }}, -1, Integer.MIN_VALUE));
  }
}
