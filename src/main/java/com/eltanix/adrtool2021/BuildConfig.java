package com.eltanix.adrtool2021;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltanix.adrtool2021";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "paid";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "1.4.6";
  public static final int APP_YEAR = 2021;
}
