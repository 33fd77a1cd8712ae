/*
 * Registers "/talk/booklist" for ListenTalkActivity in group "talk", declaring a single extra,
 * bookCode, with code 8. loadInto writes only that one key into the caller's map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.wh.listen.talk.pro.ListenTalkActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$talk implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/talk/booklist", RouteMeta.build(RouteType.ACTIVITY, ListenTalkActivity.class, "/talk/booklist", "talk", new HashMap<String, Integer>() {{put("bookCode", 8); }}, -1, Integer.MIN_VALUE));
  }
}
