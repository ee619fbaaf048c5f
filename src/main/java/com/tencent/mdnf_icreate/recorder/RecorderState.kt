package com.tencent.mdnf_icreate.recorder

/**
 * state and name are sent to ICreatorCallback as the JSON "state" and "key" fields.
 */
enum class RecorderState(val state: Int) {
    /** 启动 **/
    STARTING(1),

    /** 已开始录制 **/
    STARTED(2),

    /** 正在停止 **/
    STOPPING(3),

    /** 已停止录制 **/
    STOPPED(4),

    /** 录制失败 **/
    FAILED(5),

    /** 无显示，录制失败 **/
    NO_DISPLAY(6),
}
