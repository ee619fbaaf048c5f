/*
 * Tracks initialization progress in one static field shared across the process; the two
 * initialized values differ in whether native-only entry points are allowed.
 */
package com.tencent.estv.livesdk.pluginproc;

// 初始化状态
public enum InitState {
  UNINITIALIZED, // 未初始化 initial val
  INITIALIZING, // 初始化中
  INITIALIZED_NATIVE, // 初始化成功，native模式
  INITIALIZED_H5; // 初始化成功，h5模式

  public static InitState curState = UNINITIALIZED;

  public static boolean isInitialed() {
    return curState == INITIALIZED_NATIVE || curState == INITIALIZED_H5;
  }

  public static boolean isInitialedForNative() {
    return curState == INITIALIZED_NATIVE;
  }
}
