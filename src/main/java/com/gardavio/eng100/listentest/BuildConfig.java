package com.gardavio.eng100.listentest;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gardavio.eng100.listentest";
    public static final String BUILD_TYPE = "release";
}
