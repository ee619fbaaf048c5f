package com.tencent.tmgp.dnftest;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";

  public static final String APPLICATION_ID = "com.tencent.tmgp.dnftest";
  public static final int VERSION_CODE = 11404090;
  public static final String VERSION_NAME = "114.4.9.0";
}
