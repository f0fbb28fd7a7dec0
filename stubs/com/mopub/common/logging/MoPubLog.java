// Stand-in for the MoPub ad SDK's logging (an ad service, not served here).
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG }
}
