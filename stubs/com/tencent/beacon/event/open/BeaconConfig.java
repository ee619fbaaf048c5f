// Stand-in for the analytics service's SDK (an outside service, not rebuilt): its configuration.
package com.tencent.beacon.event.open;

public class BeaconConfig {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public BeaconConfig build() {
            return new BeaconConfig();
        }
    }
}
