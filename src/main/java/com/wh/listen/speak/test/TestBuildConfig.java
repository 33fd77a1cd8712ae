/*
 * Holds compile-time build constants for a release build with debugging turned off.
 */
package com.wh.listen.speak.test;

public final class TestBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wh.listen.speak.test";
  public static final String BUILD_TYPE = "release";
}
