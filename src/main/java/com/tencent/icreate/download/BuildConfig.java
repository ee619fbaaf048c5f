package com.tencent.icreate.download;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.icreate.download";
  public static final String BUILD_TYPE = "debug";
  public static final String SDK_VERSION = "5.0.1";
}
