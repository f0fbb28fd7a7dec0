// Stand-in for the MoPub ad SDK's rewarded video (an ad service, not served here): a video loads
// when asked with a non-empty ad unit id and fails with an empty one; show reports it completed
// with its reward, then closed.
package com.mopub.mobileads;

import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    /** The coins that one watched video rewards. */
    public static int rewardAmount = 1;
    public static Set<String> loaded = new HashSet<>();
    public static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener videoListener) {
        listener = videoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        if (adUnitId != null && !adUnitId.isEmpty()) {
            loaded.add(adUnitId);
            // Succeeds at once for any non-empty id, while MoPub loads asynchronously.
            listener.onRewardedVideoLoadSuccess(adUnitId);
        } else {
            listener.onRewardedVideoLoadFailure(adUnitId);
        }
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        if (loaded.remove(adUnitId)) {
            // Rewards at once, while MoPub rewards only after playback.
            listener.onRewardedVideoCompleted(adUnitId, rewardAmount);
            listener.onRewardedVideoClosed(adUnitId);
        }
    }
}
