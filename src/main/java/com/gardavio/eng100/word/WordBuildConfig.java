/*
 * Constant build flags for the word package: debug off, release build type, fixed application ID.
 */
package com.gardavio.eng100.word;

public final class WordBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gardavio.eng100.word";
    public static final String BUILD_TYPE = "release";
}
