// Stand-in for the game voice engine (a native engine that can't be had here): init succeeds.
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public int init(Context context, Activity activity) {
        return 0;
    }
}
