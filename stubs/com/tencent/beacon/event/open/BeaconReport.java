// Stand-in for the analytics service's SDK (an outside service, not rebuilt): it keeps its
// channel and start arguments and sends nothing.
package com.tencent.beacon.event.open;

import android.content.Context;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();
    private String channelId;
    private String appKey;

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public void setChannelID(String channelId) {
        this.channelId = channelId;
    }

    public void start(Context context, String appKey, BeaconConfig config) {
        this.appKey = appKey;
    }
}
