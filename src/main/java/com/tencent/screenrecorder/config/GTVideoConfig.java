/*
 * Holds the video encoder's settings and the mp4 path, and turns them into the MediaFormat that
 * GTVideoEncoder configures with. The bit rate is kept in Mbit/s and converted only in
 * toMediaFormat. Width and height default to 1280 by 720, and the continue path puts each
 * post-pause part in the same folder as the first.
 */
package com.tencent.screenrecorder.config;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;
import java.io.Serializable;

/**
 * What the screen is recorded as: an AVC stream of the given size, bit rate (Mbit/s) and frame
 * rate, saved to an mp4 path.
 */
public class GTVideoConfig implements Serializable {
    public static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final int I_FRAME_INTERVAL = 1;

    private int width = 1280;
    private int height = 720;
    private float bitRate = 3.5f;
    private int frameRate = 30;
    private String saveVideoPath;

    public GTVideoConfig setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
        return this;
    }

    public GTVideoConfig setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Mbit/s */
    public void setBitRate(float bitRate) {
        this.bitRate = bitRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    /** A new mp4 path beside the current one, for the part recorded after a pause. */
    public String createDefaultContinueVideoPath() {
        File current = new File(saveVideoPath);
        return new File(current.getParentFile(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    public MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // Surface input: frames come from the input surface GTVideoEncoder creates, not from byte
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The default 3.5 Mbit/s becomes 3,500,000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (bitRate * 1000 * 1000));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame each second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        return format;
    }
}
