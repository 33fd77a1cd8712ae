package com.wh.listen.special;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wh.listen.special";
  public static final String BUILD_TYPE = "release";
}
