// Stand-in for the MoPub ad SDK's interstitial (an ad service, not served here): an ad loads when
// asked with a non-empty ad unit id and fails with an empty one; show reports shown, then closed.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public Activity activity;
    public String adUnitId;
    public boolean ready;
    public InterstitialAdListener listener;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Decides at once from the id, while MoPub loads asynchronously from its servers.
        ready = adUnitId != null && !adUnitId.isEmpty();
        if (ready) {
            listener.onInterstitialLoaded(this);
        } else {
            listener.onInterstitialFailed(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        // Both events fire at once here, while in MoPub dismissal waits for the user.
        listener.onInterstitialShown(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
