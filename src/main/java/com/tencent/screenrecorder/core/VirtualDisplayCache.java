/*
 * Keeps one process-wide virtual display so successive recordings reuse it and only swap the
 * surface it renders into. getInstance creates the holder lazily. getVirtualDisplay creates the
 * display from the first caller's projection and config and returns that same display until
 * release clears it.
 */
package com.tencent.screenrecorder.core;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.util.Log;

import com.tencent.screenrecorder.config.GTVideoConfig;

public class VirtualDisplayCache {


    private VirtualDisplay virtualDisplay;

    private static final String VIRTUAL_DISPLAY_NAME = "GTScreenRecordDisplay";


    private static VirtualDisplayCache instance;

    public static VirtualDisplayCache getInstance() {
        if (instance == null) {
            instance = new VirtualDisplayCache();
        }
        return instance;
    }

    /**
     * Width and height apply only on creation; a reused display keeps its first size. The display
     * starts with density 1 and no surface, which the recorder attaches later.
     */
    public VirtualDisplay getVirtualDisplay(MediaProjection mediaProjection, GTVideoConfig videoConfig) {

        if (virtualDisplay == null) {
            virtualDisplay = mediaProjection.createVirtualDisplay(VIRTUAL_DISPLAY_NAME,
                    videoConfig.getWidth(),
                    videoConfig.getHeight(),
                    1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    null,
                    null,
                    null);
        } else {
            Log.d(VIRTUAL_DISPLAY_NAME, "Reuse instance virtualDisplay:" + virtualDisplay.hashCode());
        }
        return virtualDisplay;
    }

    /** Releases the display, for the end of its projection; the next recording makes a new one. */
    public void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }
}
