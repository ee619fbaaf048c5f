package com.tencent.screenrecorder.interfaces;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Each buffer taken from getOutputBuffer by index must be handed back through releaseOutputBuffer
 * once read.
 */
public interface Encoder{

    /**
     * Errors are reported through this callback.
     */
    interface Callback {
        void onError(Encoder encoder, Exception exception);
    }
    
    /**
     * 设置Callback
     * @param callback Callback
     */
    void setCallback(Callback callback);

    /**
     * 初始化
     */
    void prepare() throws IOException;

    /**
     * 释放资源
     */
    void release();

    /**
     * 获取对应索引outputBuffer
     * @param index Index
     * @return ByteBuffer
     */
    ByteBuffer getOutputBuffer(int index);

    /**
     * 释放已经使用完成的outputBuffer
     * @param index Index
     */
    void releaseOutputBuffer(int index);

    /**
     * 停止
     */
    void stop();
}
