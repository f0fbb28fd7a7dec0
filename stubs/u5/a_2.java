// Stand-in for the remote config library's task that applies config settings (not served here).
package u5;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.Callable;

public class a_2 implements Callable<Void> {
    public FirebaseRemoteConfig remoteConfig;
    public g_2 settings;

    public a_2(FirebaseRemoteConfig remoteConfig, g_2 settings) {
        this.remoteConfig = remoteConfig;
        this.settings = settings;
    }

    @Override
    public Void call() {
        remoteConfig.settings = settings;
        return null;
    }
}
