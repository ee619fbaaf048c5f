// Stand-in for an RTMP transport (handshake, chunking, AMF0, FLV to an ingest server), which is
// a host here: it accepts a well-formed rtmp URL and appends the config and frames it is given to
// the file named by the system property rtmp.dump, or only counts them.
package rtmp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public class RtmpTransport {
    private OutputStream dump;
    public long bytesSent;

    /** rtmp://host[:port]/app/stream */
    public boolean open(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null || path == null
                    || path.split("/").length < 3) {
                return false;
            }
            String file = System.getProperty("rtmp.dump");
            if (file != null) dump = new FileOutputStream(file, true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** One tagged record: 'C' config, 'K' key frame, 'P' other frame; then timestamp and length. */
    public synchronized void write(char type, long timestampMs, byte[] payload) throws IOException {
        bytesSent += payload.length;
        if (dump == null) return;
        dump.write(String.format("%c %d %d\n", type, timestampMs, payload.length).getBytes());
        dump.write(payload);
        dump.flush();
    }

    public synchronized void close() {
        try {
            if (dump != null) dump.close();
        } catch (IOException ignored) {
        }
        dump = null;
    }
}
