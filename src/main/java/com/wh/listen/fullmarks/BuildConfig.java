package com.wh.listen.fullmarks;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wh.listen.fullmarks";
  public static final String BUILD_TYPE = "release";
}
