package com.allaza.AGEphone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.allaza.AGEphone";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.8.013";
  public static final int VERSION_CODE = 180130;
}
