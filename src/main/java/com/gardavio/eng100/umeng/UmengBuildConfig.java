/*
 * Constant build flags for the umeng package: debug off, release build type, fixed application ID.
 */
package com.gardavio.eng100.umeng;

public final class UmengBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gardavio.eng100.umeng";
    public static final String BUILD_TYPE = "release";
}
