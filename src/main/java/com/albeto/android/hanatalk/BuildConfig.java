package com.albeto.android.hanatalk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.albeto.android.hanatalk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hanatalk";
  public static final int VERSION_CODE = 2020000;
  public static final String VERSION_NAME = "2.2.0.0";
}
