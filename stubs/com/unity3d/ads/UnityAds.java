// Stand-in for the Unity Ads SDK (an ad service, not served here): it counts as initialised until
// a test says otherwise.
package com.unity3d.ads;

public class UnityAds {
    /**
     * True without initialization, unlike Unity Ads.
     */
    public static boolean initialized = true;

    public static boolean isInitialized() {
        return initialized;
    }
}
