/*
 * Constant build flags for the player package: debug off, release build type, fixed application
 * ID.
 */
package com.gardavio.eng100.player;

public final class PlayerBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gardavio.eng100.player";
    public static final String BUILD_TYPE = "release";
}
