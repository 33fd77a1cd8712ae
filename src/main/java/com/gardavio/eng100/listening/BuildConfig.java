package com.gardavio.eng100.listening;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.gardavio.eng100.listening";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Northwind";
  public static final int VERSION_CODE = 118;
  public static final String VERSION_NAME = "1.2.18";
  public static final boolean ENABLE_FLAG = false;
}
