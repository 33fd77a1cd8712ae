/*
 * Registers one route, "/main/cancelaccount", for CancelAccountActivity in group "main". It passes
 * a null map because this target declares no extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.gardavio.eng100.listening.pro.settings.CancelAccountActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/cancelaccount", RouteMeta.build(RouteType.ACTIVITY, CancelAccountActivity.class, "/main/cancelaccount", "main", null, -1, Integer.MIN_VALUE));
  }
}
