// Stand-in for the native half of com.tencent.wx.gamelive.codec.WxMediaData (the capture engine's
// round collector and muxer, not rebuilt): a round gets a non-zero handle, and its mux writes a
// plain placeholder video at the path it is given, a line naming it and then one byte a
// millisecond of video kept (the kept windows, or the whole round when the round is kept whole),
// and answers success. Its other calls take Robolectric's defaults.
package hostshadows;

import android.os.SystemClock;

import com.tencent.wx.gamelive.codec.WxMediaData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

@Implements(WxMediaData.class)
public class ShadowWxMediaData {
    private static final AtomicLong handles = new AtomicLong();
    private long createdMs;
    private int recordMode;

    @Implementation
    protected long nativeCreate(String roundDir, int recordMode) {
        this.createdMs = SystemClock.elapsedRealtime();
        this.recordMode = recordMode;
        return handles.incrementAndGet();
    }

    @Implementation
    protected int nativeStartMuxer(long ptr, String mp4Path, long[] windowsMs) {
        long ms = 0;
        if (recordMode == WxMediaData.RECORD_MODE_SEGMENT) {
            for (int i = 0; i + 1 < windowsMs.length; i += 2) ms += windowsMs[i + 1] - windowsMs[i];
        } else {
            ms = SystemClock.elapsedRealtime() - createdMs;
        }
        byte[] head = ("placeholder video, " + ms + " ms\n").getBytes(StandardCharsets.UTF_8);
        try (RandomAccessFile out = new RandomAccessFile(mp4Path, "rw")) {
            out.setLength(0);
            out.write(head);
            out.setLength(head.length + ms);
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }
}
