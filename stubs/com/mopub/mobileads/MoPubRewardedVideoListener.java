// Stand-in for the MoPub ad SDK's rewarded video listener (an ad service, not served here).
package com.mopub.mobileads;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoLoadFailure(String adUnitId);

    void onRewardedVideoCompleted(String adUnitId, int rewardAmount);

    void onRewardedVideoClosed(String adUnitId);
}
