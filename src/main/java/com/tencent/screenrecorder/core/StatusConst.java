/*
 * Holds negative error codes passed to the status listener, with ERROR_ENCODE used for encoder
 * failures, and Android version flags. Each flag is evaluated once, when the class loads.
 */
package com.tencent.screenrecorder.core;

import android.os.Build;

public final class StatusConst {

    //未知失败
    public static int ERROR_UNKNOWN = -1;
    //权限被拒绝：非录屏权限
    public static int ERROR_PERMISSION_TYPE_OTHER = -101;
    //权限被拒绝：录屏权限
    public static int ERROR_PERMISSION_TYPE_SCREEN = -102;
    //不支持
    public static int ERROR_UNSUPPORTED = -103;
    //配置错误：各种配置不符合要求
    public static int ERROR_CONFIG = -104;
    //返回值为null
    public static int ERROR_NULL = -105;
    //没有可用的显示
    public static int ERROR_NO_DISPLAY = -106;
    //mediaCodec编码器出现异常
    public static int ERROR_ENCODE = -107;

    /**
     * Each flag compares SDK_INT with a platform level, so IsUnderVersionQ and IsOverVersionQ are
     * always opposite.
     */
    public static final boolean IsUnderVersionQ = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    public static final boolean IsOverVersionM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean IsOverVersionO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean IsOverVersionQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
}
