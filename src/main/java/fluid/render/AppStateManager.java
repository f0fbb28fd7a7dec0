/*
 * Holds the coin count, read from the shared preferences file named by Settings.PREFS on
 * construction and written back on every addCoins call. A single instance is assigned from outside
 * and read through getInstance.
 */
package fluid.render;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's state: coins, saved in the preferences, and what the screens share. */
public class AppStateManager {
    public static final int START_COINS = 3;
    public static AppStateManager instance;

    public SharedPreferences prefs;
    public int coinCount;
    /** Set when the settings screen opens, cleared when the main screen comes back. */
    public boolean fromSettings;
    public MopubInterstitialManager interstitialManager;

    public AppStateManager(Context context) {
        prefs = context.getSharedPreferences(Settings.PREFS, Context.MODE_PRIVATE);
        // On a first run, with no saved value, the count starts at START_COINS, which is 3.
        coinCount = prefs.getInt("coin_count", START_COINS);
    }

    public static AppStateManager getInstance() {
        return instance;
    }

    public void addCoins(int coins) {
        coinCount += coins;
        prefs.edit().putInt("coin_count", coinCount).apply();
    }
}
