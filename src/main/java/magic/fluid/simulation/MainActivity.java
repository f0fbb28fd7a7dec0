/*
 * Shows the fluid view full screen, plays looping background music, and connects the screen's
 * buttons to coins, ads and the rate prompt. onCreate wires the buttons and posts a 300 ms task
 * that counts launches and may show a first-run guide hand or the rate dialog. It also starts a
 * remote-config fetch and initializes the MoPub SDK. initAds, which this class never calls itself,
 * builds the reward and interstitial managers once AppLovin or Unity reports initialized, and
 * schedules a retry otherwise. onResume restarts the music and, after a return from settings,
 * picks an interstitial, the self-promotion page or a preload, while onPause and onDestroy pause
 * and release the player.
 */
package magic.fluid.simulation;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import fluid.render.AppStateManager;
import fluid.render.CoinDialog;
import fluid.render.MopubInterstitialManager;
import fluid.render.MopubRewardManager;
import fluid.render.MopubSdkInitListener;
import fluid.render.RateDialog;
import fluid.render.Settings;

import analytics.EventLogger;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.IronSourceAdapterConfiguration;
import com.unity3d.ads.UnityAds;

import events.ResumeEvent;

import androidx.appcompat.app.AppCompatActivity;

import maps.MapUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retry.AdInitRetry;

public class MainActivity extends AppCompatActivity {

    public MFGLSurfaceView surfaceView;
    /**
     * Stays 0 until the first onResume, which then sets it to 1. After that, each resume only
     * restarts the existing player.
     */
    public int musicState;
    public MediaPlayer bgMusicPlayer;

    public View settingButton;
    public View petFootButton;
    public Handler handler = new Handler();

    public AlphaAnimation fadeInAnimation;
    public AlphaAnimation fadeOutAnimation;

    /**
     * Launch count as read from prefs before the increment, so it is 0 on the first launch. It
     * stays 0 until the 300 ms startup task has run.
     */
    public int openTimes;
    /**
     * Null until initAds succeeds, so the test button and the resume path check it before use.
     */
    public MopubInterstitialManager interstitialAd;

    public View guideHand;

    public int footTapCount = 0;
    /**
     * Time of the last coin dialog that was allowed, not of every tap. showCoinDialog updates it
     * only when it returns true.
     */
    public long lastFootTapTime = 0L;

    /**
     * Used both as the prefs default for open_times and as the first-launch value of openTimes.
     */
    public static final int defaultZero = 0;

    /**
     * Counts setting-button taps during this activity instance. onResume compares it with
     * pre_back_ad_limit.
     */
    public int settingsOpenCount = 0;

    @Override
    public void onBackPressed() {
        // With pop_rate_enter false, the rate dialog moves from launch to the back press.
        // Returning early keeps the activity open, and because rate_pop_time becomes 1, the next
        // back press finishes normally.
        boolean enter = FirebaseRemoteConfig.getInstance()
                .getBoolean("pop_rate_enter");
        if (!enter) {
            Settings settings = Settings.getInstance();
            // Example: with pop_rate_limit 3, openTimes must be at least 3. That is the fourth
            // launch, because openTimes is read before it is incremented.
            if (settings.getRatePopTime() < 1 && openTimes >= FirebaseRemoteConfig.getInstance()
                    .getDouble("pop_rate_limit")) {
                settings.prefs.edit().putInt("rate_pop_time", settings.getRatePopTime() + 1).apply();
                new RateDialog(this).show();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        surfaceView = findViewById(R.id.main_surface_view);
        // playMusic releases this player at once and replaces it with one for the bundled track.
        bgMusicPlayer = new MediaPlayer();
        playMusic();

        // Both 500 ms fades keep their end alpha through setFillAfter. Neither is started in this
        // class.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);

        settingButton = findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("open_set");
                // Counted before settings opens. fromSettings tells the next onResume to run the
                // after-settings ad logic.
                settingsOpenCount = settingsOpenCount + 1;
                AppStateManager.getInstance().fromSettings = true;
                // A ready rewarded video is shown together with the settings screen launch.
                if (MopubRewardManager.isRewardReady()) {
                    MopubRewardManager.getInstance().showRewardedVideo();
                }
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        petFootButton = findViewById(R.id.pet_foot_btn);
        petFootButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap costs one coin: it triggers splats, and the decrement is written to prefs
                // at once so it survives restarts. With no coins, the coin dialog opens at most
                // once per 300 ms.
                if (AppStateManager.getInstance().coinCount >= 1) {
                    surfaceView.renderer.updateSplats(true);
                    AppStateManager appState = AppStateManager.getInstance();
                    appState.coinCount--;
                    appState.prefs.edit().putInt("coin_count", appState.coinCount).apply();
                    footTapCount++;
                } else if (showCoinDialog()) {
                    new CoinDialog(MainActivity.this, 1, interstitialAd).show();
                }
                Log.d("MainActivity", "onClick: foot");
            }
        });

        // The anonymous listener overrides nothing.
        surfaceView.setOnTouchUpDownListener(new MFGLSurfaceView.OnTouchUpDownListener() {});

        guideHand = findViewById(R.id.guide_hand);

        // count app opens, show the guide on first launch and maybe the rate dialog
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Settings settings = Settings.getInstance();
                // Reads the stored count and then saves count + 1, so openTimes holds the number
                // of launches before this one.
                openTimes = settings.prefs.getInt("open_times", defaultZero);
                settings.prefs.edit().putInt("open_times", openTimes + 1).apply();

                HashMap<String, String> data = new HashMap<>();
                data.put("times", String.valueOf(openTimes));
                EventLogger.logEventWithParams("app_open", data);

                // Example: on a screen 1080 px wide, startX is 360 and endX is 720, so the hand
                // slides 360 px to the right of the spot where it starts.
                if (openTimes == defaultZero) {
                    guideHand.setVisibility(View.VISIBLE);
                    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                    int screenWidth = metrics.widthPixels;
                    float startX = screenWidth / 3.0f;
                    float endX = 2.0f * startX;

                    TranslateAnimation ta = new TranslateAnimation(
                            startX, endX, 0, 0
                    );
                    // A repeat count of 2 plays the slide three times, 3600 ms in all, before
                    // onAnimationEnd hides the hand.
                    ta.setDuration(1200);
                    ta.setRepeatCount(2);
                    ta.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            guideHand.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    guideHand.startAnimation(ta);
                }

                // The launch-time prompt needs pop_rate_enter to be true, the opposite of the
                // back-press path. It uses the same once-only rate_pop_time check.
                boolean enter = FirebaseRemoteConfig.getInstance()
                        .getBoolean("pop_rate_enter");
                if (enter && settings.getRatePopTime() < 1 && openTimes >=
                        FirebaseRemoteConfig.getInstance().getDouble("pop_rate_limit"))
                {
                    settings.prefs.edit()
                            .putInt("rate_pop_time", settings.getRatePopTime() + 1).apply();
                    new RateDialog(MainActivity.this).show();
                }
            }
        }, 300);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches at most once an hour. The fetch is async and activates values only when it
        // finishes, so reads later in this method see the values that were active before.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Success and failure only log here; no other code waits on the result.
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d("MainActivity", "Config params updated: " + updated);
                } else {
                    EventLogger.logEvent("cfg_fetch_fail");
                    Log.e("MainActivity", "Config params error");
                }
            }
        });

        // Initializes the SDK with the interstitial ad unit id from remote config and IronSource
        // mediation settings, with debug logging. MopubSdkInitListener receives the completion.
        SdkConfiguration.Builder sdkConfigurationBuilder = new SdkConfiguration.Builder(FirebaseRemoteConfig.getInstance().getString("mopub_int_ad_id"));
        HashMap<String, String> ironSourceConfig = MapUtils.mapOf("applicationKey", "YOUR_IRONSOURCE_APP_KEY");
        sdkConfigurationBuilder.withMediatedNetworkConfiguration(IronSourceAdapterConfiguration.class.getName(), ironSourceConfig);
        sdkConfigurationBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        SdkConfiguration sdkConfiguration = sdkConfigurationBuilder.build();
        MoPub.initializeSdk(this, sdkConfiguration, new MopubSdkInitListener(this));

        findViewById(R.id.test_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test button shows the interstitial only after initAds has created it.
                if (interstitialAd != null) interstitialAd.tryShow();
            }
        });
    }

    // throttles the coin dialog to one per 300 ms of foot taps
    private boolean showCoinDialog() {
        // Math.abs compares by distance even if the clock moves backwards. Example: a tap at 1000
        // ms returns true. A tap at 1200 gives 200 and returns false. A tap at 1400 gives 400
        // against the stored 1000 and returns true.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastFootTapTime) > 300L) {
            lastFootTapTime = now;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player only if it is playing, then releases it and sets it to null so the null
        // checks elsewhere skip it.
        if (bgMusicPlayer != null) {
            if (bgMusicPlayer.isPlaying()) {
                bgMusicPlayer.stop();
            }
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }
        // Clears the shared reference that initAds set, so the app-wide state no longer holds this
        // activity's manager.
        AppStateManager.getInstance().interstitialManager = null;
    }

    @Override
    public void onPause() {
        surfaceView.onPause();
        super.onPause();

        if (bgMusicPlayer != null && bgMusicPlayer.isPlaying()) {
            bgMusicPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume to keep the view in immersive full screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        surfaceView.onResume();
        // The first resume after onCreate sees musicState 0, so playMusic replaces the player made
        // in onCreate. Later resumes restart the paused player.
        if (musicState == 1) {
            if (bgMusicPlayer != null) {
                bgMusicPlayer.start();
            }
        } else {
            playMusic();
            musicState = 1;
        }
        // Posts a ResumeEvent on the default EventBus for any subscribers.
        EventBus.getDefault().post(new ResumeEvent());

        // Runs once per return from settings, because the flag is cleared first.
        if (AppStateManager.getInstance().fromSettings) {
            AppStateManager.getInstance().fromSettings = false;

            // Example: with a limit of 2, the first return (count 1) only preloads, and the second
            // return (count 2) tries to show an ad.
            int squeezeTimesToShow = (int) FirebaseRemoteConfig.getInstance().getDouble("pre_back_ad_limit");
            boolean showStoreAd = settingsOpenCount >= squeezeTimesToShow;
            if (showStoreAd) {
                if (FirebaseRemoteConfig.getInstance().getBoolean("back_set_int_ad")) {
                    boolean adShowed = interstitialAd != null && interstitialAd.tryShow();
                    // If no interstitial was shown and back_set_int_self is true, the
                    // self-promotion page opens instead.
                    if (!adShowed && FirebaseRemoteConfig.getInstance().getBoolean("back_set_int_self")) {
                        startActivity(new Intent(this, SelfPromoteActivity.class));
                    }
                }
            } else {
                if (interstitialAd != null) interstitialAd.preload();
            }
        }
    }

    public final void initAds() {
        // Goes on when at least one of AppLovin and Unity reports initialized, which makes
        // initStatus 1 or 2.
        boolean alCfg = AppLovinSdk.getInstance(getApplicationContext()).isInitialized();
        boolean unCfg = UnityAds.isInitialized();
        int initStatus = (alCfg ? 1 : 0) + (unCfg ? 1 : 0);
        if (initStatus >= 1) {
            // The first call creates the shared reward manager. Later calls only refresh its ad
            // unit id from remote config.
            MopubRewardManager manager = MopubRewardManager.instance;
            if (manager == null) {
                Log.e("MoPubRewardManager", "init mopub reward video manager");
                MopubRewardManager.instance = new MopubRewardManager();
            } else {
                manager.rewardAdUnitId = FirebaseRemoteConfig.getInstance().getString("mopub_rew_ad_id");
            }
            // When no coins are left and a reward is ready, the rewarded video is shown at once.
            if (MopubRewardManager.isRewardReady() && AppStateManager.getInstance().coinCount <= defaultZero) {
                MopubRewardManager.getInstance().showRewardedVideo();
            }

            // Each successful call builds a new interstitial manager and publishes it through
            // AppStateManager.
            interstitialAd = new MopubInterstitialManager(this, FirebaseRemoteConfig.getInstance().getString("mopub_int_ad_id"));
            AppStateManager.getInstance().interstitialManager = interstitialAd;
        } else {
            Log.d("MainActivity", "ad not inited ready, wait 3s...");
            // Otherwise AdInitRetry is posted to run 2000 ms later.
            handler.postDelayed(new AdInitRetry(this), 2000);
        }
    }

    public void playMusic() {
        Log.d("MainActivity", "Playing music1");

        // The old player is released before the field is replaced by a new one.
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
        }

        // MediaPlayer.create returns null if the resource cannot be prepared. The field can then
        // stay null, and later calls skip it.
        bgMusicPlayer = MediaPlayer.create(this, R.raw.music);
        if (bgMusicPlayer != null) {
            bgMusicPlayer.setLooping(true);
            bgMusicPlayer.start();
        }
    }
}
