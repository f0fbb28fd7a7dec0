/*
 * Wraps one MoPubInterstitial and registers itself as its listener. Loading starts in the
 * constructor, tryShow and preload ask for another ad when none is ready, and a dismissal reloads.
 * Load failures are only logged, so the next tryShow or preload call acts as the retry.
 */
package fluid.render;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubInterstitial;

/** Keeps an interstitial loaded for its ad unit id and shows it when asked. */
public class MopubInterstitialManager implements MoPubInterstitial.InterstitialAdListener {
    public MoPubInterstitial interstitial;

    public MopubInterstitialManager(Activity activity, String adUnitId) {
        interstitial = new MoPubInterstitial(activity, adUnitId);
        interstitial.setInterstitialAdListener(this);
        interstitial.load();
    }

    /** Shows a ready ad and says whether it did; with none ready, loads one for next time. */
    public boolean tryShow() {
        if (interstitial.isReady()) {
            return interstitial.show();
        }
        interstitial.load();
        return false;
    }

    /**
     * Unlike tryShow, this never shows an ad; it only makes sure a load is requested when none is
     * ready.
     */
    public void preload() {
        if (!interstitial.isReady()) {
            interstitial.load();
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial ad) {
        Log.d("MopubInterstitialManager", "loaded " + ad.adUnitId);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial ad) {
        Log.e("MopubInterstitialManager", "load failed " + ad.adUnitId);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial ad) {
        Log.d("MopubInterstitialManager", "shown " + ad.adUnitId);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial ad) {
        // Reloading on dismissal replaces the ad just shown, so a later tryShow can find one
        // ready.
        ad.load();
    }
}
