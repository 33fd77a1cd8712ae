package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of the app: maps each route group name to the class that loads that group's routes.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  /**
   * Load group index into input
   *
   * @param routes input
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("action", ARouter$$Group$$action.class);
    routes.put("fullmarks", ARouter$$Group$$fullmarks.class);
    routes.put("homework", ARouter$$Group$$homework.class);
    routes.put("listen", ARouter$$Group$$listen.class);
    routes.put("listenspeak", ARouter$$Group$$listenspeak.class);
    routes.put("main", ARouter$$Group$$main.class);
    routes.put("question", ARouter$$Group$$question.class);
    routes.put("talk", ARouter$$Group$$talk.class);
  }
}
