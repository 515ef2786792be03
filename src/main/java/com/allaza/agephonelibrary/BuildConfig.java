package com.allaza.agephonelibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.allaza.agephonelibrary";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_VERSION_NAME = "1.11.14";
  public static final int LIBRARY_VERSION_CODE = 1011014;
  public static final boolean ENABLE_LANDSCAPE_ORIENTATION = false;
}
