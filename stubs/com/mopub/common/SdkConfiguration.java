// Stand-in for the MoPub ad SDK's configuration (an ad service, not served here).
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.Map;

public class SdkConfiguration {
    public String adUnitId;
    public Map<String, Map<String, String>> mediatedNetworks = new HashMap<>();
    public MoPubLog.LogLevel logLevel;

    public static class Builder {
        public SdkConfiguration configuration = new SdkConfiguration();

        public Builder(String adUnitId) {
            configuration.adUnitId = adUnitId;
        }

        public Builder withMediatedNetworkConfiguration(String adapter, Map<String, String> config) {
            configuration.mediatedNetworks.put(adapter, config);
            return this;
        }

        public Builder withLogLevel(MoPubLog.LogLevel level) {
            configuration.logLevel = level;
            return this;
        }

        /**
         * Returns the builder's one shared instance, unlike MoPub, whose build creates a new
         * configuration.
         */
        public SdkConfiguration build() {
            return configuration;
        }
    }
}
