/*
 * Before each test, points the remote config at a new empty temp file and nulls the static
 * singletons of the config, the reward manager, AppLovin and the lock screen. It also clears
 * loaded rewarded videos and marks Unity initialised. After each test, it clears Picasso's
 * singleton. Tests call config() and then launch(), so the start-up fetch reads their values.
 */
package magic.fluid.simulation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.UnityAds;

import fluid.render.MopubRewardManager;

import magic.fluid.simulation.lockscreen.LockScreenState;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests: the app's process-wide state starts anew for each test, and the remote config
 * server is a file that a test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public File configFile;

    @Before
    public void resetProcessState() throws IOException {
        // A new file for each test means config values never carry over from one test to the next.
        configFile = File.createTempFile("remote", ".properties");
        configFile.deleteOnExit();
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, configFile.getPath());
        FirebaseRemoteConfig.instance = null;
        MopubRewardManager.instance = null;
        MoPubRewardedVideos.loaded.clear();
        AppLovinSdk.instance = null;
        // Marked initialised so ads start on the first try; tests that need the retry path turn
        // this off.
        UnityAds.initialized = true;
        LockScreenState.instance = null;
    }

    @After
    public void dropPicasso() throws ReflectiveOperationException {
        // Picasso's static singleton is reset through reflection so that the next test builds a
        // new one for its own application.
        java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Writes the remote config server's values, as key=value lines. */
    public void config(String... lines) throws IOException {
        // FileWriter truncates the file, so each call replaces every value written earlier.
        try (FileWriter writer = new FileWriter(configFile)) {
            writer.write(String.join("\n", lines));
        }
    }

    /** Starts MainActivity as the app does and lets its start-up task run. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 300 ms of fake time lets main-looper work posted with a delay up to that long run,
        // including the start-up task.
        idle(300);
        return controller;
    }

    public static void idle(long millis) {
        // Advances Robolectric's fake clock and runs main-looper tasks that are due by then; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
