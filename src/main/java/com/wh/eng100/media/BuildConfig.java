package com.wh.eng100.media;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.wh.eng100.media";
  public static final String BUILD_TYPE = "release";
}
