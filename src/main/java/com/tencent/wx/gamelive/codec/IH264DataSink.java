package com.tencent.wx.gamelive.codec;

import java.nio.ByteBuffer;

/**
 * Receives the encoder's output in Annex-B: the parameter sets once per format, then each frame.
 */
public interface IH264DataSink {
    void onSpsPpsData(ByteBuffer sps, ByteBuffer pps);

    void onH264Data(ByteBuffer buf, int size, long pts, boolean isKeyFrame);
}
