package magic.fluid.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import fluid.render.AppStateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    @Test
    public void startsThroughTheApplication() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        assertTrue(RuntimeEnvironment.getApplication() instanceof FluidApplication);
        assertTrue(activity.surfaceView.renderer != null);
        assertEquals(View.VISIBLE, activity.petFootButton.getVisibility());
        assertEquals(AppStateManager.getInstance().interstitialManager, activity.interstitialAd);
    }
}
