package com.tencent.icreate_xhs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.icreate_xhs";
  public static final String BUILD_TYPE = "debug";
}
