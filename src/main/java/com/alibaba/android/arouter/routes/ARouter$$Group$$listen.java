/*
 * Adds the two "listen" routes, both ACTIVITY targets, to the given map, and only
 * /listen/commonquestion declares extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.gardavio.eng100.listentest.pro.book.ListenExamRoomBookActivity;
import com.gardavio.eng100.listentest.pro.common.CommonQuestionActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$listen implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // All four extras, itemName, answerCode, questionCode and workID, use code 8.
    atlas.put("/listen/commonquestion", RouteMeta.build(RouteType.ACTIVITY, CommonQuestionActivity.class, "/listen/commonquestion", "listen", new HashMap<String, Integer>() {{put("itemName", 8); put("answerCode", 8); put("questionCode", 8); put("workID", 8); }}, -1, Integer.MIN_VALUE));
    // A null map, because ListenExamRoomBookActivity declares no extras and so has no type codes.
    atlas.put("/listen/listenexamroombook", RouteMeta.build(RouteType.ACTIVITY, ListenExamRoomBookActivity.class, "/listen/listenexamroombook", "listen", null, -1, Integer.MIN_VALUE));
  }
}
