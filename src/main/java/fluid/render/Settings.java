/*
 * Reads four player settings from the preferences file PREFS, using defaults of 50, false, 0 and
 * false when nothing is saved. The fields hold the live values that other code reads.
 */
package fluid.render;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings, read from the app's preferences when created. SettingActivity changes
 * them and saves each one.
 */
public class Settings {
    /**
     * This file name is shared with AppStateManager, so settings and coins live in one preferences
     * file.
     */
    public static final String PREFS = "magic_fluid";
    public static Settings instance;

    public SharedPreferences prefs;
    /** 0 to 100. */
    public int intensity;
    public boolean reducedMode;
    /** The opening animation's layout: 0, 1 or 2. */
    public int qualityTier;
    public boolean autoColorChange;

    public Settings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        intensity = prefs.getInt("intensity", 50);
        reducedMode = prefs.getBoolean("reduced_mode", false);
        qualityTier = prefs.getInt("quality_tier", 0);
        autoColorChange = prefs.getBoolean("auto_color_change", false);
    }

    public static Settings getInstance() {
        return instance;
    }

    /** How often the rate dialog has been shown. */
    public int getRatePopTime() {
        // An unset key reads as 0.
        return prefs.getInt("rate_pop_time", 0);
    }
}
