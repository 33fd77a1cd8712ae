package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of the listenspeak route group: maps the group name to the class that loads its routes.
 */
public class ARouter$$Root$$listenspeak implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("listenspeak", ARouter$$Group$$listenspeak.class);
  }
}
