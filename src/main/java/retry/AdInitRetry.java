/*
 * A Runnable that calls initAds on the MainActivity it holds, each time it runs.
 */
package retry;

import magic.fluid.simulation.MainActivity;

/** Tries to start the ads again. */
public class AdInitRetry implements Runnable {
    public MainActivity activity;

    public AdInitRetry(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.initAds();
    }
}
