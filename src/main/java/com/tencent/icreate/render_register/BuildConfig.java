package com.tencent.icreate.render_register;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.icreate.render_register";
  public static final String BUILD_TYPE = "debug";
  public static final String SDK_VERSION = "5.1.8";
}
