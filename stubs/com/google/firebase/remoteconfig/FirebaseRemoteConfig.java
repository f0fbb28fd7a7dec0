// Stand-in for Firebase Remote Config (not served here). Its server is a local properties file
// named by the system property "remote.config"; no property means a server with no values, and a
// named file that cannot be read is a failed fetch. A missing key reads as false, 0 or "".
package com.google.firebase.remoteconfig;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import k4.h_2;
import k4.k_2;
import u5.g_2;

public class FirebaseRemoteConfig {
    public static final String SERVER_PROPERTY = "remote.config";
    public static FirebaseRemoteConfig instance;

    /** Runs the config tasks; the local file is read at once. */
    public Executor c = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    public g_2 settings = new g_2(new g_2.b_2(), null);
    public Properties values = new Properties();
    public long lastFetchTime;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Fetches the values and activates them. Within the minimum fetch interval of the last fetch
     * nothing is fetched. The result says whether the active values changed.
     */
    public h_2<Boolean> a() {
        return k_2.b(c, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long now = System.currentTimeMillis();
                if (lastFetchTime != 0 && now - lastFetchTime < settings.minimumFetchIntervalSeconds * 1000L) {
                    return false;
                }
                Properties fetched = new Properties();
                String server = System.getProperty(SERVER_PROPERTY, "");
                if (!server.isEmpty()) {
                    try (Reader reader = new FileReader(server)) {
                        fetched.load(reader);
                    }
                }
                lastFetchTime = now;
                boolean changed = !fetched.equals(values);
                values = fetched;
                return changed;
            }
        });
    }

    public String getString(String key) {
        return values.getProperty(key, "").trim();
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /** The value as a number. */
    public double d(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
