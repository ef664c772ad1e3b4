package com.pellatro.com.yardimciga.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pellatro.yardimci.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free";
  public static final int VERSION_CODE = 1089;
  public static final String VERSION_NAME = "8.0.7.5";
}
