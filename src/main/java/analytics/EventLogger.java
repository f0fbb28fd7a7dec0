/*
 * Writes events to the Android info log under the tag EventLogger, with any params appended as the
 * map's toString text.
 */
package analytics;

import android.util.Log;

import java.util.Map;

/** Writes each analytics event, with its params, to the log. */
public class EventLogger {

    public static void logEvent(String event) {
        Log.i("EventLogger", event);
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
        Log.i("EventLogger", event + " " + params);
    }
}
