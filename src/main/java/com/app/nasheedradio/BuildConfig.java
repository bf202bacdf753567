package com.app.nasheedradio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.app.nasheedradio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1013;
  public static final String VERSION_NAME = "0.0.6";
}
