/*
 * Connects the video encoder to the MP4 muxer owned by the recorder. Each encoded output buffer
 * goes to muxMedia, and any encoder or muxing failure is reported through onEncodeError. A format
 * change is recorded before the recorder is asked to start the muxer.
 */
package com.tencent.screenrecorder.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.tencent.screenrecorder.interfaces.Encoder;

import java.io.IOException;

class GTVideoMuxer extends BaseMuxer {

	public GTVideoMuxer(ScreenRecorderImpl screenRecorderImpl, GTVideoEncoder gtVideoEncoder) {
		super(screenRecorderImpl);
		mediaEncoder = gtVideoEncoder;
	}

	@Override
	void prepareMediaEncoder() throws IOException {
		mediaEncoder.setCallback(new BaseEncoder.Callback() {

			boolean ranIntoError = false;

			@Override
			public void onOutputBufferAvailable(BaseEncoder codec, final int index, final MediaCodec.BufferInfo info) {
				try {
					muxMedia(index, info);
				} catch (Exception e) {
					Log.e("BaseMuxer", "Muxer encountered an error! ", e);
					screenRecorderImpl.onEncodeError(e);
				}
			}

			@Override
			public void onError(final Encoder encoder, final Exception e) {
				ranIntoError = true;
				Log.e("BaseMuxer", "VideoEncoder ran into an error! ", e);
				screenRecorderImpl.onEncodeError(e);
			}

			@Override
			public void onOutputFormatChanged(BaseEncoder codec, final MediaFormat mediaFormat) {

				// The format is stored first, since startMuxerIfReady reads it back to add the
				// video track.
				resetMediaOutputFormat(mediaFormat);

				screenRecorderImpl.startMuxerIfReady();
			}
		});
		mediaEncoder.prepare();
	}
}
