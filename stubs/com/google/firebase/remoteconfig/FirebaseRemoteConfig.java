// Stand-in for Firebase Remote Config (not served here). Its server is a local properties file
// named by the system property "remote.config"; no property means a server with no values, and a
// named file that cannot be read is a failed fetch. A missing key reads as false, 0 or "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class FirebaseRemoteConfig {
    public static final String SERVER_PROPERTY = "remote.config";
    public static FirebaseRemoteConfig instance;

    /** Runs the config tasks; the local file is read at once. */
    public Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    public FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    public Properties values = new Properties();
    public long lastFetchTime;

    /**
     * Needs no FirebaseApp here, unlike Firebase, whose getInstance throws IllegalStateException
     * when the default app is not initialised.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(final FirebaseRemoteConfigSettings settings) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() {
                FirebaseRemoteConfig.this.settings = settings;
                return null;
            }
        });
    }

    /**
     * Fetches the values and activates them. Within the minimum fetch interval of the last fetch
     * nothing is fetched. The result says whether the active values changed.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, new Callable<Boolean>() {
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

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
