package com.valdenix.ai;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.valdenix.zhineng";
  public static final String BUILD_TYPE = "release";
  public static final String COMMIT_HASH = "e182576";
  public static final int VERSION_CODE = 10100;
  public static final String VERSION_NAME = "1.1.0";
  public static final String APK_TYPE = "dev";
  public static final int BUILD_NUMBER = 1;
}
