/*
 * Compile-time constants for the banner module: a release build with debugging off.
 */
package com.xy.banner;

public final class BannerBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xy.banner";
  public static final String BUILD_TYPE = "release";
}
