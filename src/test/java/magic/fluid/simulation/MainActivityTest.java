/*
 * Drives MainActivity through Robolectric clicks and lifecycle calls and checks the app-level
 * effects. These are coins spent by the foot button, the coin and rate dialogs, the first-launch
 * open counter and guide hand, background music, and the test interstitial button. State is read
 * back from the AppStateManager and Settings singletons and their SharedPreferences. ShadowDialog
 * and ShadowLog show which dialogs opened and which events were logged. Dialog and rate-limit
 * expectations depend on the config written before each launch.
 */
package magic.fluid.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.mopub.mobileads.MoPubRewardedVideos;

import fluid.render.AppStateManager;
import fluid.render.CoinDialog;
import fluid.render.RateDialog;
import fluid.render.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends AppTest {

    @Test
    public void startsThroughTheApplication() {
        MainActivity activity = launch().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FluidApplication);
        // A renderer must exist on the surface view once setup has finished.
        assertTrue(activity.surfaceView.renderer != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pet_foot_btn).getVisibility());
    }

    @Test
    public void footSpendsACoinOrOffersTheCoinDialogAtMostOncePer300Ms() {
        MainActivity activity = launch().get();
        AppStateManager state = AppStateManager.getInstance();
        // Set after launch so that start-up coin handling cannot change it.
        state.coinCount = 1;
        activity.petFootButton.performClick();
        assertEquals(0, state.coinCount);
        // The -1 default shows that the spent coin was also written to preferences, not only
        // changed in memory.
        assertEquals(0, state.prefs.getInt("coin_count", -1));
        // Spending the coin is expected to add exactly one splat to the renderer.
        assertEquals(1, activity.surfaceView.renderer.splats.size());

        activity.petFootButton.performClick();
        // With no coins left, the foot offers a CoinDialog instead of a splat.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinDialog);
        activity.petFootButton.performClick();
        // The second tap came less than 300 ms after the first, so it is ignored and no second
        // dialog opens.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Moves the last tap 301 ms into the past, beyond the 300 ms window, so the next tap
        // counts.
        activity.lastFootTapTime -= 301;
        activity.petFootButton.performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Still one splat: neither of the taps made with no coins spent anything.
        assertEquals(1, activity.surfaceView.renderer.splats.size());
    }

    @Test
    public void coinDialogAdGivesCoinsBackAndClosingChangesNothing() throws Exception {
        // Both ids are set so that a rewarded video and an interstitial both exist for the dialog
        // to use.
        config("mopub_rew_ad_id=reward", "mopub_int_ad_id=inter");
        MainActivity activity = launch().get();
        AppStateManager state = AppStateManager.getInstance();
        state.coinCount = 0;

        activity.petFootButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_close_btn).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog grants nothing.
        assertEquals(0, state.coinCount);

        // The rewarded video when one is ready; its coin makes the foot work again.
        activity.lastFootTapTime = 0;
        // lastFootTapTime was set to 0 just above, which puts the last tap far in the past, so
        // this tap is not caught by the 300 ms window.
        activity.petFootButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_btn).performClick();
        // The rewarded video is ready, so the action button plays it and pays one coin.
        assertEquals(1, state.prefs.getInt("coin_count", -1));
        activity.petFootButton.performClick();
        // The coin from the video is spent by the next tap, which adds the single splat.
        assertEquals(0, state.coinCount);
        assertEquals(1, activity.surfaceView.renderer.splats.size());

        // Else the interstitial that the dialog was handed.
        MoPubRewardedVideos.loaded.clear();
        activity.lastFootTapTime = 0;
        activity.petFootButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_btn).performClick();
        // Coins were 0 before this action, so 1 means the interstitial path also pays one coin.
        assertEquals(1, state.prefs.getInt("coin_count", -1));
    }

    @Test
    public void rateDialogShowsOnceAtLaunchWhenPopRateEnterIsOn() throws Exception {
        config("pop_rate_enter=true", "pop_rate_limit=1");
        // No dialog on the first launch, even with pop_rate_enter on.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity second = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        // The second launch is expected to count one rate pop.
        assertEquals(1, Settings.getInstance().getRatePopTime());
        dialog.findViewById(R.id.dialog_action_btn).performClick();
        Intent store = shadowOf(second).getNextStartedActivity();
        // The action button opens the store page for this app's package through a market: URI.
        assertEquals("market://details?id=magic.fluid.simulation", store.getDataString());

        launch();
        // The pop count has reached pop_rate_limit=1, so the third launch shows no further dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backShowsTheRateDialogOnceWhenPopRateEnterIsOffThenCloses() throws Exception {
        config("pop_rate_limit=1");
        MainActivity first = launch().get();
        first.onBackPressed();
        // On the first launch no rate dialog is due, so back finishes the activity at once.
        assertTrue(first.isFinishing());

        MainActivity second = launch().get();
        assertNull(ShadowDialog.getLatestDialog());
        second.onBackPressed();
        // On the second launch the first back shows the rate dialog instead of finishing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertFalse(second.isFinishing());
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void firstLaunchCountsTheOpeningAndSweepsTheGuideHand() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs only the first queued main-looper task, which is expected to count the opening.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, Settings.getInstance().prefs.getInt("open_times", 0));
        // The log shows times=0, the count before this opening, while the preferences already hold
        // 1.
        assertTrue(ShadowLog.getLogsForTag("EventLogger").get(0).msg.contains("app_open {times=0}"));
        assertEquals(View.VISIBLE, activity.guideHand.getVisibility());
        TranslateAnimation sweep = (TranslateAnimation) activity.guideHand.getAnimation();
        assertEquals(1200, sweep.getDuration());
        assertEquals(2, sweep.getRepeatCount());
        // A 1200 ms sweep repeated 2 more times plays 3 times, 3 * 1200 = 3600 ms, after which the
        // hand is hidden.
        idle(3600);
        assertEquals(View.GONE, activity.guideHand.getVisibility());

        MainActivity second = launch().get();
        assertEquals(2, Settings.getInstance().prefs.getInt("open_times", 0));
        // From the second opening on, the guide hand stays hidden.
        assertEquals(View.GONE, second.guideHand.getVisibility());
    }

    @Test
    public void musicLoopsPausesResumesAndIsReleased() {
        // Gives every data source media info, so the shadow player can prepare and play the music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<MainActivity> controller = launch();
        MediaPlayer player = controller.get().bgMusicPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
        assertNull(controller.get().bgMusicPlayer);
        // Destroy is expected to release the player, leaving the shadow in END and the field null.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void withoutAPlayerMusicIsSkipped() {
        ActivityController<MainActivity> controller = launch();
        // No media info provider is set, so no player is expected; the lifecycle calls that follow
        // check that each step copes with the null.
        assertNull(controller.get().bgMusicPlayer);
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void testButtonShowsTheInterstitial() throws Exception {
        config("mopub_int_ad_id=inter");
        MainActivity activity = launch().get();
        // Drops the launch's logs so that the click's log entry is the first one.
        ShadowLog.clear();
        activity.findViewById(R.id.test_btn2).performClick();
        assertEquals("shown inter", ShadowLog.getLogsForTag("MopubInterstitialManager").get(0).msg);
    }
}
