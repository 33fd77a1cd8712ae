/*
 * Compile-time build flags for a release build, with debugging turned off.
 */
package com.gardavio.eng100.game;

public final class GameBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gardavio.eng100.game";
  public static final String BUILD_TYPE = "release";
}
