/*
 * Fixed build values for this module: a release build with debugging off, and its application id.
 */
package com.wh.listen.talk;

public final class TalkBuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.wh.listen.talk";

  public static final String BUILD_TYPE = "release";
}
