package com.tencent.icreate_unity_share;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.icreate_unity_share";
  public static final String BUILD_TYPE = "debug";
}
