package com.velleno.pushcore;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.velleno.pushcore";
  public static final String BUILD_TYPE = "debug";
}
