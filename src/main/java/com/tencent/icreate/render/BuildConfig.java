package com.tencent.icreate.render;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.icreate.render";
  public static final String BUILD_TYPE = "debug";
  public static final String SDK_VERSION = "5.99.5";
}
