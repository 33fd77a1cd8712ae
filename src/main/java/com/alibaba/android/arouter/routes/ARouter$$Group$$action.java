/*
 * Registers a single route, "/action/prompt", whose target DialogPromptWindow is built as a
 * FRAGMENT rather than an activity. The null map means it declares no extras, and priority -1 with
 * extra Integer.MIN_VALUE match the other routes here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.wh.tlbfb.qv.ui.DialogPromptWindow;

import java.util.Map;

public class ARouter$$Group$$action implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/action/prompt", RouteMeta.build(RouteType.FRAGMENT, DialogPromptWindow.class, "/action/prompt", "action", null, -1, Integer.MIN_VALUE));
  }
}
