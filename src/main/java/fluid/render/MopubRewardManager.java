/*
 * Loads a rewarded video when constructed, for the ad unit id taken from Firebase Remote Config,
 * and reloads after each close. On a completed video it adds the reward amount to
 * AppStateManager's coins.
 */
package fluid.render;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

/** Keeps a rewarded video loaded; a watched video adds its reward to the coins. */
public class MopubRewardManager implements MoPubRewardedVideoListener {
    public static MopubRewardManager instance;

    public String rewardAdUnitId;

    public MopubRewardManager() {
        // The id is whatever mopub_rew_ad_id holds in the active config at construction; a later
        // fetch does not change it.
        rewardAdUnitId = FirebaseRemoteConfig.getInstance().getString("mopub_rew_ad_id");
        MoPubRewardedVideos.setRewardedVideoListener(this);
        MoPubRewardedVideos.loadRewardedVideo(rewardAdUnitId);
    }

    public static MopubRewardManager getInstance() {
        return instance;
    }

    /**
     * Returns false while no instance is set or no video is loaded for its id, which sends
     * CoinDialog to the interstitial instead.
     */
    public static boolean isRewardReady() {
        return instance != null && MoPubRewardedVideos.hasRewardedVideo(instance.rewardAdUnitId);
    }

    public void showRewardedVideo() {
        MoPubRewardedVideos.showRewardedVideo(rewardAdUnitId);
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        Log.d("MopubRewardManager", "loaded " + adUnitId);
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId) {
        Log.e("MopubRewardManager", "load failed " + adUnitId);
    }

    @Override
    public void onRewardedVideoCompleted(String adUnitId, int rewardAmount) {
        // Needs AppStateManager's instance, which FluidApplication creates at startup.
        AppStateManager.getInstance().addCoins(rewardAmount);
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        MoPubRewardedVideos.loadRewardedVideo(rewardAdUnitId);
    }
}
