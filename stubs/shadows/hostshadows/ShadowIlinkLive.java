// Stand-in for the native live-link engine behind com.tencent.ilinklive.interfaces.IlinkLive (a
// host with its own servers, not rebuilt): Robolectric's defaults answer its calls, except the
// page bridge script, which the engine ships and which is empty here, and the log upload: the day
// files (Logs_yyyyMMdd.xlog under the log folder given to jniInitZlog, in logs/) of the window
// asked for, from and to in epoch seconds, go to the stand-in storage (an upload grant from the
// game server, then a PUT to cos.endpoint), and the engine's callback hears 0, or -1 when the
// window holds no day file, -2 when an upload fails.
package hostshadows;

import com.tencent.ilinklive.interfaces.IlinkLive;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@Implements(IlinkLive.class)
public class ShadowIlinkLive {
    private static String logDir;
    private static String appId = "";
    private static IlinkLive.Callback callback;

    @Implementation
    protected byte[] jniGetJsBridgeData(int type) {
        return new byte[0];
    }

    @Implementation
    protected void jniInitZlog(String logDir, boolean openAsync, int logLevel) {
        ShadowIlinkLive.logDir = logDir;
    }

    @Implementation
    protected void jniCreateIlinkLive(String appId, String logDir, int level) {
        ShadowIlinkLive.appId = appId;
    }

    @Implementation
    protected void jniSetCallback(Object callback) {
        ShadowIlinkLive.callback = (IlinkLive.Callback) callback;
    }

    @Implementation
    protected void jniUploadLogfiles(int fromSeconds, int toSeconds) {
        IlinkLive.Callback listener = callback;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Set<String> days = new LinkedHashSet<>();
        for (long s = fromSeconds; s < toSeconds; s += 86400) days.add(format.format(new Date(s * 1000)));
        days.add(format.format(new Date(toSeconds * 1000L)));
        List<File> files = new ArrayList<>();
        if (logDir != null) {
            for (String day : days) {
                File file = new File(logDir + "/logs/Logs_" + day + ".xlog");
                if (file.exists()) files.add(file);
            }
        }
        new Thread(() -> {
            int code = files.isEmpty() ? -1 : 0;
            try {
                for (File file : files) {
                    JSONObject grant = new JSONObject(send("POST", "https://gamelive-api.example/cgi-bin/gamewonderfulvideowap/getuploadvideoparam", null,
                            new JSONObject().put("appid", appId).put("uniqueid", file.getName().replace(".xlog", ""))
                                    .put("extension_type", 3).toString().getBytes(StandardCharsets.UTF_8))).getJSONObject("data");
                    send("PUT", System.getProperty("cos.endpoint") + "/" + grant.getString("fullpath"), grant.getString("token"), Files.readAllBytes(file.toPath()));
                }
            } catch (Exception e) {
                code = -2;
            }
            if (listener != null) listener.onUploadLogCompleteEvent(code);
        }, "ilink-log-upload").start();
    }

    private static String send(String method, String url, String token, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("x-cos-security-token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        if (c.getResponseCode() != 200) throw new java.io.IOException(method + " " + url + ": " + c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
