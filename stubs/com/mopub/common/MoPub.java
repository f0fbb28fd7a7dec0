// Stand-in for the MoPub ad SDK (an ad service, not served here): starting it keeps the
// configuration and reports the start at once.
package com.mopub.common;

import android.content.Context;

public class MoPub {
    public static SdkConfiguration configuration;

    public static void initializeSdk(Context context, SdkConfiguration config, SdkInitializationListener listener) {
        configuration = config;
        // Reports synchronously here, while MoPub reports only after its asynchronous start-up.
        listener.onInitializationFinished();
    }
}
