/*
 * Runs before any activity, so Settings, AppStateManager and the Picasso singleton exist for every
 * screen. Picasso's setSingletonInstance may be called only once per process.
 */
package magic.fluid.simulation;

import android.app.Application;

import com.squareup.picasso.Picasso;

import fluid.render.AppStateManager;
import fluid.render.Settings;

/** Creates the singletons that need a Context. */
public class FluidApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.instance = new Settings(this);
        AppStateManager.instance = new AppStateManager(this);
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }
}
