/*
 * Loads the "CrashSight" native library and exposes its functions to Java through a single lazily
 * created instance. getInstance creates the instance on first use and then attempts the load again
 * on every call until one succeeds. A failed load is logged and swallowed rather than thrown, so
 * callers can read isCrashSightSoLoaded before using any native method. Calling a native method
 * while the library is not loaded throws UnsatisfiedLinkError.
 */
package com.dravovik.crashsight.crashreport.crash.jni;

import com.dravovik.crashsight.crashreport.common.utils.ELog;

public class NativeBridge {
  private static NativeBridge instance = null;
  private boolean isCrashSightSoLoaded = false;

  /**
   * The method is static synchronized, so creating the instance and the load attempt that follows
   * both run under the class lock.
   */
  public static synchronized NativeBridge getInstance() {
    if (instance == null) {
      instance = new NativeBridge();
    }
    // This runs on every call, not only when the instance is created, so an earlier failed load is
    // retried here. After a success the call does nothing.
    instance.tryLoadSo();
    return instance;
  }

  public boolean isCrashSightSoLoaded() {
    return isCrashSightSoLoaded;
  }

  /**
   * If this is called directly instead of through getInstance, it runs without the class lock.
   */
  public void tryLoadSo() {
    if (!isCrashSightSoLoaded) {
      //load crashsight.so
      try {
        ELog.info("[Native] Trying to load so: %s", "CrashSight");
        System.loadLibrary("CrashSight");
        // The flag is set only after loadLibrary returns normally, so it stays false on any
        // failure.
        isCrashSightSoLoaded = true;
        ELog.info("[Native] Successfully loaded so: %s", "CrashSight");
      } catch (Throwable e) {
        ELog.warn(e.getMessage());
        ELog.warn("[Native] Failed to load so: %s", "CrashSight");
      }
    }
  }

  /**
   * C++ Native interfaces
   */
  public native void setFilePrefix(String path);

  protected native String regist(String fileName, boolean jniCacheOpen, long maxsize);

  protected native String unregist();

  protected native void setNativeInfo(int key, String valueStr);

  protected native String getNativeLog();

  protected native String getNativeKeyValueList();

  public native String uploadNativeStack();

  /**
   * This uses the old array-after-parameters syntax, so the return type is String[].
   */
  public native String getVulkanInfo()[];

  protected native boolean appendNativeLog(String level, String tag, String log);

  protected native boolean appendWholeNativeLog(String log);

  protected native boolean putNativeKeyValue(String key, String value);

  protected native String removeNativeKeyValue(String key);

  protected native void testCrash();

  protected native void testRegistSignalHandler();

  protected native void testMalloc1GNative();

  protected native void testLogcat();

  protected native void testLogcatStat();

  protected native void testNativeOom();

  protected native void testThreadName();

  protected native void testInline();

  public native void setUnwindExtraStackEnable(boolean enable);

  public native void setUploadFd(boolean isUpload);

  public native int getFdCount();

  public native void setSmallestDumpOpen(boolean isOpen);

  public native void setIsModuleNameOmit(boolean isOpen);

  public native void setAbortMsgOpen(boolean isOpen);

  public native void setUploadStackSize(boolean isUpload);

  public native void setCatchMonoStackOpen(boolean isOpen);

  public native void setAnrDumpNativeEnable(boolean isEnable);

  public native void setCatchMultiSignalEnable(boolean isEnable);

  public native void setCrashMinidumpEnable(boolean isEnable);

  public native long[] getRssVss();

  /**
   * system api exposure
   */
  public native long[] getAvailableMemAndSwap();

  public native long[] getTotalMemAndSwap();

  public native String getApplicationBits();

  public native String getSystemProperty(String key);

  /**
   * utility tool
   */
  public native void bufferElfInfo(String elf_path);

  public native String getUuid(String who, String context);

  public native String readStringFromMmap(String fileName, int maxLength);

  public native void writeStringToMmap(String fileName, String content, int maxLength);

  public native void setLrTraceOpen(boolean isOpen);

  public native void setMmkvliteOpen(boolean isOpen);

  public native String[] getGcloudPluginVersion(String[] ids);

}
