// Stand-in for the native voice engine and its speech service behind
// com.tencent.grobot.jni.VoiceEngine (not rebuilt): it answers version-1 JSON requests with
// ErrNo 0, grants the message key, and after StopRecording reports the transcript that the run
// hands it with setTranscript (none: not recognised). Notifications go to
// GVoiceManager.OnGVoiceServiceNotify from the engine's own thread, as the native engine does.
package hostshadows;

import com.tencent.grobot.gcloud.GVoiceManager;
import com.tencent.grobot.jni.VoiceEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(VoiceEngine.class)
public class ShadowVoiceEngine {
    private static volatile String transcript;
    private static String recordingPath;
    /** The texts the engine was asked to speak. */
    public static final List<String> spoken = new ArrayList<>();

    public static void setTranscript(String text) {
        transcript = text;
    }

    @Implementation
    protected static boolean nativeIsGVoiceExist() {
        return true;
    }

    @Implementation
    protected static void nativeEnableGVoice() {
    }

    @Implementation
    protected static String nativeHandleActionSync(String json) {
        try {
            JSONObject req = new JSONObject(json);
            JSONObject api = req.getJSONObject("api");
            String name = api.getString("name");
            JSONObject args = api.optJSONObject("args");
            int errNo = "1".equals(req.optString("version")) ? handle(name, args) : -1;
            return new JSONObject().put("api", new JSONObject().put("name", name)
                    .put("return", new JSONObject().put("ErrNo", errNo))).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Implementation
    protected static void nativeHandleActionAsync(String json) {
        nativeHandleActionSync(json);
    }

    private static int handle(String name, JSONObject args) throws JSONException {
        switch (name) {
            case "ApplyMessageKey":
                notifyLater("OnApplyMessageKey", new JSONObject().put("code", 0x3001));
                break;
            case "StartRecording":
                recordingPath = args.getString("filePath");
                break;
            case "StopRecording":
                if (recordingPath == null) return -1;
                String text = transcript;
                notifyLater("OnStreamSpeechToText", new JSONObject().put("code", text != null ? 0x5001 : 0x5002)
                        .put("filePath", recordingPath).put("result", text != null ? text : ""));
                recordingPath = null;
                break;
            case "TextToStreamSpeechStart":
                synchronized (spoken) {
                    spoken.add(args.getString("text"));
                }
                break;
            default:
                break;
        }
        return 0;
    }

    private static void notifyLater(String name, JSONObject ret) throws JSONException {
        String json = new JSONObject().put("api", new JSONObject().put("name", name).put("return", ret)).toString();
        new Thread(() -> GVoiceManager.OnGVoiceServiceNotify(json), "voice-engine").start();
    }
}
