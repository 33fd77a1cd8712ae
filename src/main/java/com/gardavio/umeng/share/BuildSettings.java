/*
 * Constant build flags for the share module: a release build with debugging off.
 */
package com.gardavio.umeng.share;

public final class BuildSettings {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gardavio.umeng.share";
  public static final String BUILD_TYPE = "release";
}
