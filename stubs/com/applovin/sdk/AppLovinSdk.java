// Stand-in for the AppLovin ad SDK (an ad service, not served here): it counts as initialised
// until a test says otherwise.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static AppLovinSdk instance;
    /**
     * Starts true, unlike AppLovin, which starts uninitialised.
     */
    public boolean initialized = true;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
