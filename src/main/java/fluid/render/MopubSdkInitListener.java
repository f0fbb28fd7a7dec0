/*
 * Once the MoPub SDK reports that initialization has finished, calls initAds on the MainActivity
 * it holds a reference to.
 */
package fluid.render;

import com.mopub.common.SdkInitializationListener;

import magic.fluid.simulation.MainActivity;

/** Starts the app's ads once the ad SDK has started. */
public class MopubSdkInitListener implements SdkInitializationListener {
    public MainActivity activity;

    public MopubSdkInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationFinished() {
        activity.initAds();
    }
}
