/*
 * The three states the floating panel reports, one enum value each.
 */
package com.tencent.screenrecorder;

/**
 * Whether the floating panel is shown: opened, not opened (no overlay permission), or closed.
 */
public enum FloatStatus {
    SUCCESS_OPEN, NO_OPEN, CLOSE
}
