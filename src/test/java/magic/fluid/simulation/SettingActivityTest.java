/*
 * Covers the settings path in three parts. The main screen's settings button logs, counts, pays
 * for a rewarded video and opens SettingActivity. The settings controls save into Settings, and a
 * new FluidRenderer picks them up in onSurfaceCreated. Returning to the main screen from settings
 * shows an interstitial, or falls back to the self-promotion. returnFromSettings drives one such
 * return and counts the interstitials shown, from the MopubInterstitialManager log.
 */
package magic.fluid.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import fluid.render.AppStateManager;
import fluid.render.FluidRenderer;
import fluid.render.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SettingActivityTest extends AppTest {

    @Test
    public void settingsButtonLogsCountsShowsARewardedVideoAndOpensSettings() throws Exception {
        config("mopub_rew_ad_id=reward");
        MainActivity activity = launch().get();
        int coins = AppStateManager.getInstance().coinCount;
        activity.settingButton.performClick();
        // Index 1 because the launch logged its own event first.
        assertEquals("open_set", ShadowLog.getLogsForTag("EventLogger").get(1).msg);
        assertEquals(1, activity.settingsOpenCount);
        assertTrue(AppStateManager.getInstance().fromSettings);
        // One more coin than before the click: the rewarded video is expected to pay one.
        assertEquals(coins + 1, AppStateManager.getInstance().coinCount);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachControlChangesSavesAndFeedsTheRenderer() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.setting_intensity)).setProgress(70);
        ((RadioGroup) screen.findViewById(R.id.setting_quality)).check(R.id.setting_quality_2);
        ((CheckBox) screen.findViewById(R.id.setting_auto_color)).setChecked(true);
        // Built after the controls change, so it can only see their values through what Settings
        // saved.
        FluidRenderer renderer = new FluidRenderer(screen, false);
        renderer.onSurfaceCreated(null, null);
        // Intensity 70 and quality tier 2 are expected to give curl 23, 9 blur passes and splat
        // radius 0.07.
        assertEquals(23f, renderer.config.curl, 0f);
        assertEquals(9, renderer.config.blurIterations);
        assertEquals(0.07f, renderer.config.splatRadius, 1e-6f);
        assertEquals(2, renderer.qualityTier);
        assertTrue(renderer.autoColorChange);

        ((CheckBox) screen.findViewById(R.id.setting_reduced)).setChecked(true);
        // The renderer reads the settings again on each surface creation, so the reduced-mode
        // change shows up without a new renderer.
        renderer.onSurfaceCreated(null, null);
        // Reduced mode is expected to override curl to 12 and dissipation to 0.3.
        assertEquals(12f, renderer.config.curl, 0f);
        assertEquals(0.3f, renderer.config.dissipation, 0f);

        // A new Settings reads preferences again, which shows the controls saved their values
        // instead of only holding them in memory.
        Settings restarted = new Settings(RuntimeEnvironment.getApplication());
        assertEquals(70, restarted.intensity);
        assertEquals(2, restarted.qualityTier);
        assertTrue(restarted.reducedMode);
        assertTrue(restarted.autoColorChange);

        screen.findViewById(R.id.setting_close_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returnFromSettingsPreloadsThenShowsTheInterstitialOrSelfPromotion() throws Exception {
        // pre_back_ad_limit=2 with both back flags on: an interstitial on return from settings,
        // with self-promotion as the fallback.
        config("mopub_int_ad_id=inter", "pre_back_ad_limit=2", "back_set_int_ad=true", "back_set_int_self=true");
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // A plain pause and resume, not coming from settings, shows no interstitial.
        assertEquals(0, returnFromSettings(controller, false));
        assertEquals(0, returnFromSettings(controller, true));
        // The first return from settings shows nothing and the second shows the interstitial.
        assertEquals(1, returnFromSettings(controller, true));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An interstitial with no id that is not ready cannot show, so the return falls back to
        // SelfPromoteActivity.
        activity.interstitialAd.interstitial.adUnitId = "";
        activity.interstitialAd.interstitial.ready = false;
        returnFromSettings(controller, true);
        assertEquals(SelfPromoteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Resumes the main screen, from the settings screen or not; gives the interstitials shown. */
    public static long returnFromSettings(ActivityController<MainActivity> controller, boolean fromSettings) {
        if (fromSettings) {
            // The click marks the return as coming from settings and starts SettingActivity.
            controller.get().settingButton.performClick();
            // Takes the SettingActivity intent off the queue, so later checks of started
            // activities see only what the return starts.
            shadowOf(controller.get()).getNextStartedActivity();
        }
        // Clears earlier logs so that only interstitials shown during this resume are counted.
        ShadowLog.clear();
        controller.pause().resume();
        return ShadowLog.getLogsForTag("MopubInterstitialManager").stream()
                .filter(log -> log.msg.startsWith("shown")).count();
    }
}
