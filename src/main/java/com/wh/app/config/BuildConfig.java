package com.wh.app.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wh.tlbfb.qv";
  public static final String BUILD_TYPE = "release";
}
