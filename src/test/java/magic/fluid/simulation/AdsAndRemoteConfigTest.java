/*
 * Checks what MainActivity's start-up does with remote config and ads. It checks that config is
 * fetched with a one-hour minimum interval, that a failed fetch leaves the app running, and that
 * the MoPub interstitial and rewarded managers take their ad unit ids from config. Each test
 * writes the config file before launch(), because the fetch runs in the start-up task that
 * launch() lets run. Results are read back from static singletons the activity fills: the config
 * instance, AppStateManager, MopubRewardManager and MoPub.configuration.
 */
package magic.fluid.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.common.MoPub;
import com.unity3d.ads.UnityAds;

import fluid.render.AppStateManager;
import fluid.render.MopubInterstitialManager;
import fluid.render.MopubRewardManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AdsAndRemoteConfigTest extends AppTest {

    @Test
    public void remoteConfigIsFetchedAndActivatedAtStart() throws Exception {
        // Written before launch() so that the start-up fetch reads these three values.
        config("pop_rate_limit=2.9", "back_set_int_ad=true", "mopub_int_ad_id=inter");
        launch();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The start-up code is expected to set the minimum fetch interval to one hour; the config
        // only keeps whatever settings it is given.
        assertEquals(3600L, remoteConfig.settings.minimumFetchIntervalSeconds);
        // The result is true because a new config instance starts with no values, so any fetched
        // values count as a change.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("Config params updated: true")));
        assertEquals(2.9, remoteConfig.getDouble("pop_rate_limit"), 0);
        assertTrue(remoteConfig.getBoolean("back_set_int_ad"));
        assertEquals("inter", remoteConfig.getString("mopub_int_ad_id"));
        // These keys are not in the file, so they read as the config's defaults of false, 0 and
        // "".
        assertFalse(remoteConfig.getBoolean("pop_rate_enter"));
        assertEquals(0, remoteConfig.getDouble("pre_back_ad_limit"), 0);
        assertEquals("", remoteConfig.getString("self_promote_img"));

        // Within the minimum fetch interval nothing is fetched.
        config("mopub_int_ad_id=other");
        // Only a few milliseconds have passed since the start-up fetch, which is under 3600 s, so
        // the new file is never read, the result is false and the old id stays.
        assertFalse(remoteConfig.fetchAndActivate().getResult());
        assertEquals("inter", remoteConfig.getString("mopub_int_ad_id"));
        // The last fetch now looks 3,600,000 ms old, which is not below 3600 * 1000, so the next
        // call reads the file and reports a change.
        remoteConfig.lastFetchTime -= 3600 * 1000L;
        assertTrue(remoteConfig.fetchAndActivate().getResult());
        assertEquals("other", remoteConfig.getString("mopub_int_ad_id"));
    }

    @Test
    public void anUnreadableConfigIsAFailedFetchAndTheAppGoesOn() {
        // No file has this name, so reading it throws and the start-up fetch fails.
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, configFile.getPath() + ".missing");
        MainActivity activity = launch().get();
        // The fetch failure is expected to be the first event logged, and ads are still set up
        // afterwards.
        assertEquals("cfg_fetch_fail", ShadowLog.getLogsForTag("EventLogger").get(0).msg);
        assertFalse(activity.isFinishing());
        assertNotNull(activity.interstitialAd);
    }

    @Test
    public void adsStartWithTheConfiguredIdsAndAPlayerWithoutCoinsGetsARewardedVideo() throws Exception {
        config("mopub_int_ad_id=inter", "mopub_rew_ad_id=reward");
        // Set before launch so that the start-up code sees a player with no coins.
        AppStateManager.getInstance().coinCount = 0;
        MainActivity activity = launch().get();
        assertEquals("inter", MoPub.configuration.adUnitId);
        assertEquals("reward", MopubRewardManager.getInstance().rewardAdUnitId);
        assertSame(activity.interstitialAd, AppStateManager.getInstance().interstitialManager);
        assertEquals("inter", activity.interstitialAd.interstitial.adUnitId);
        // The rewarded video shown at start-up is expected to pay exactly one coin, which takes
        // the count from 0 to 1.
        assertEquals(1, AppStateManager.getInstance().coinCount);
        assertTrue(MopubRewardManager.isRewardReady());

        MopubRewardManager manager = MopubRewardManager.instance;
        // Writes straight into the active values, skipping the fetch and its interval.
        FirebaseRemoteConfig.getInstance().values.setProperty("mopub_rew_ad_id", "reward2");
        activity.initAds();
        // Calling initAds again must keep the same reward manager and only change its ad unit id.
        assertSame(manager, MopubRewardManager.instance);
        assertEquals("reward2", manager.rewardAdUnitId);
    }

    @Test
    public void adsStartAgainEvery2000MsUntilAppLovinOrUnityIsInitialised() {
        // AppTest marks Unity as initialised, so it is turned off here together with AppLovin.
        UnityAds.initialized = false;
        AppLovinSdk.getInstance(null).initialized = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        idle(2000);
        assertNull(activity.interstitialAd);
        // A click before any interstitial exists must not throw.
        activity.findViewById(R.id.test_btn2).performClick(); // nothing to show yet
        AppLovinSdk.getInstance(null).initialized = true;
        // Retries come every 2000 ms of fake time: after 2000 + 1999 = 3999 ms the retry due at
        // 4000 ms has not run yet.
        idle(1999);
        assertNull(activity.interstitialAd);
        // The retry at 4000 ms now sees AppLovin initialised and creates the interstitial.
        idle(1);
        assertNotNull(activity.interstitialAd);
    }

    @Test
    public void interstitialShowsOnlyALoadedAdAndIsDroppedWithTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MopubInterstitialManager loaded = new MopubInterstitialManager(activity, "inter");
        // A manager given an ad unit id is expected to show; one given an empty id is not.
        assertTrue(loaded.tryShow());
        assertTrue(loaded.interstitial.isReady());
        assertFalse(new MopubInterstitialManager(activity, "").tryShow());

        ActivityController<MainActivity> controller = launch();
        // Destroying MainActivity is expected to clear the app-wide interstitial manager, so the
        // manager does not outlive its activity.
        controller.pause().stop().destroy();
        assertNull(AppStateManager.getInstance().interstitialManager);
    }
}
