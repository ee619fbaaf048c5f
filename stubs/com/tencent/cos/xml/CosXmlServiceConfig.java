// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP PUT to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    final String region;
    final boolean https;

    CosXmlServiceConfig(Builder b) {
        region = b.region;
        https = b.https;
    }

    public static class Builder {
        private String region;
        private boolean https;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
