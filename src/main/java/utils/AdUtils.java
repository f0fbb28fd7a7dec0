/*
 * Provides static helpers for the ad code: screen width and dp conversion, ad_click and failure
 * events sent through EventLogger, and a network check.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import analytics.EventLogger;

import java.util.HashMap;

public class AdUtils {

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        // Gives the width in the current orientation, so the value changes on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp in pixels at the display's density: 32 dp is 96 px at density 3. */
    public static float dpToPx(float dp) {
        // Uses the system resources, so the density is the device's own, not any per-context
        // override.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Logs a click on an ad of the type at the position. */
    public static void logEvent(String type, String position) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("position", position);
        EventLogger.logEventWithParams("ad_click", data);
    }

    public static void logFailure(String event) {
        EventLogger.logEvent(event);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that is still connecting also gives
        // false.
        return info != null && info.isConnected();
    }
}
