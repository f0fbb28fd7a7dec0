/*
 * Tests FluidRenderer under Robolectric through MainActivity. start builds the activity at a
 * chosen quality tier and runs the GL callbacks by hand, touch dispatches MotionEvents to the
 * surface view, and frame fakes the renderer's clocks. The assertions fix pointer tracking, the
 * opening animation, frame timing, buffer sizes, texture cleanup, low-power config, the foot burst
 * and HSV conversion.
 */
package fluid.render;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import fluid.render.FluidRenderer.*;
import android.opengl.GLES20;
import java.util.*;
import magic.fluid.simulation.*;
import magic.fluid.simulation.lockscreen.LockScreenState;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowGLES20;

/**
 * 360 by 640 dp at xxhdpi, density 3, is 1080 by 1920 px, the size that start passes to
 * onSurfaceChanged.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FluidRendererTest extends AppTest {
    ActivityController<MainActivity> app;
    FluidRenderer r;

    /** Starts the app (1080 px wide display) and does the GL thread's part up to frame 1. */
    FluidRenderer start(int tier) {
        Settings.getInstance().qualityTier = tier;
        app = Robolectric.buildActivity(MainActivity.class).setup();
        r = app.get().surfaceView.renderer;
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        r.onDrawFrame(null);
        return r;
    }

    void frames(int n) {
        while (n-- > 0) r.onDrawFrame(null);
    }

    /**
     * Sets lastDrawTime drawAgo ms before now and lastFrameTime frameAgo ms before now, draws one
     * frame, and returns the lastFrameTime it set for comparison with frameNow.
     */
    long frame(long drawAgo, long frameAgo) {
        long now = System.currentTimeMillis();
        r.lastDrawTime = now - drawAgo;
        r.lastFrameTime = now - frameAgo;
        r.onDrawFrame(null);
        return now - frameAgo;
    }

    /** x, y pairs: fingers 0, 1. */
    void touch(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        app.get().surfaceView.dispatchTouchEvent(obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void at(Pointer p, float... v) {
        float[] is = {p.x, p.y, p.dx, p.dy};
        for (int i = 0; i < v.length; i++) assertEquals(v[i], is[i], 0.001f);
    }

    @Test
    public void touchesMovePointersAndNextFrameSplatsEachMovedOne() {
        start(0);
        touch(ACTION_DOWN, 100, 200);
        // 1 << 8 puts pointer index 1 into the action's index bits, so this event is finger 1
        // going down.
        touch(ACTION_POINTER_DOWN | 1 << 8, 100, 200, 500, 600);
        touch(ACTION_MOVE, 110, 230, 490, 640);
        Pointer p0 = r.pointers.get(0), p1 = r.pointers.get(1);
        assertTrue(p0.moved && p1.moved && p0.down && p1.down);
        // dx and dy read twice the move: finger 0 went from 100, 200 to 110, 230, a move of 10,
        // 30, read as 20, 60.
        at(p0, 110, 230, 20, 60);
        at(p1, 490, 640, -20, 80);
        RenderTarget dye = r.dye.read, aux = r.auxBuffer.read;
        r.lastDrawTime = 0;
        frames(1);
        assertTrue(!p0.moved && !p1.moved && r.lastDrawTime > 0);
        assertTrue(dye != r.dye.read && aux != r.auxBuffer.read);
        touch(ACTION_POINTER_UP | 1 << 8, 110, 230, 490, 640);
        assertEquals(List.of(p0), r.pointers);
        touch(ACTION_UP, 110, 230);
        touch(ACTION_MOVE, 120, 240); // lifted: no splat
        assertFalse(p0.down || p0.moved);
    }

    @Test
    public void openingAnimationPerTierStopsOnTouchReplaysOnResume() {
        // Per tier: both pointers after seeded frames 1 and 42.
        float[][] want = {{15, 1905, 1065, 15, 630, 1290, 450, 630},
                {360, 1517, 720, 1517, 360, 738, 720, 738}, {540, 1517, 0, 0, 540, 738, 0, 0}};
        for (int tier = 0; tier < 3; tier++) {
            // splatJitter 0 makes the seeded pointer positions repeatable, so exact values can be
            // asserted.
            start(tier).splatJitter = 0;
            for (int k = 0; k < 8; k += 4) {
                frames(k == 0 ? 1 : 42);
                at(r.pointers.get(0), want[tier][k], want[tier][k + 1]);
                at(r.pointers.get(1), want[tier][k + 2], want[tier][k + 3]);
            }
        }
        // Pausing and resuming resets the renderer. qualityTier is still 2 from the loop, so frame
        // 1 puts pointer 0 at tier 2's 540, 1517.
        app.pause().resume();
        assertTrue(r.seedFrames == 0 && !r.seeded);
        frames(1);
        at(r.pointers.get(0), 540, 1517);
        // A touch ends the animation: two frames later, seedFrames reads 42 and pointer 0 follows
        // the finger.
        touch(ACTION_DOWN, 10, 20);
        frames(2);
        assertEquals(42, r.seedFrames);
        at(r.pointers.get(0), 10, 20);
    }

    @Test
    public void framesRunPassesWithin2800msOfASplatWithDeltaRules() {
        Settings.getInstance().autoColorChange = true;
        start(0);
        touch(ACTION_DOWN, 10, 20);
        RenderTarget dye = r.dye.read;
        // With the last draw 2800 ms ago, the frame runs no passes: frameNow stays 0 and dye is
        // not swapped.
        frame(2800, 100);
        assertTrue(r.frameNow == 0 && dye == r.dye.read);
        // A last frame time 1000 ms in the future gives the fallback delta of 0.016666 instead of
        // a negative one.
        frame(2700, -1000); // clock set back
        assertTrue(dye != r.dye.read && r.deltaTime == 0.016666f);
        long last = frame(2700, 100);
        assertEquals((r.frameNow - last) / 1000f, r.deltaTime, 1e-6f);
        // Low power adds 0.004 s to the measured delta.
        r.lowPowerMode = true;
        last = frame(2700, 100);
        assertEquals((r.frameNow - last) / 1000f + 0.004f, r.deltaTime, 1e-6f);
        // 0.497 s plus 0.004 is over the cap, so the delta is held at 0.03.
        frame(2700, 497);
        assertEquals(0.03f, r.deltaTime, 0);
        RgbColor c = r.pointers.get(1).color;
        // With auto color change on, 400 ms since the last change keeps pointer 1's color, and 500
        // ms gives it a new one.
        r.lastColorChangeTime = System.currentTimeMillis() - 400;
        frames(1);
        assertSame(c, r.pointers.get(1).color);
        r.lastColorChangeTime -= 100;
        frames(1);
        assertNotSame(c, r.pointers.get(1).color);
    }

    String sizes() {
        String s = "";
        for (List<RenderTarget> l : List.of(List.of(r.dye.read, r.pressure.read, r.auxBuffer.read, r.bloomTarget), r.bloomChain)) {
            for (RenderTarget t : l) s += " " + t.width + "x" + t.height;
        }
        return s.trim();
    }

    @Test
    public void surfaceChangeSizesBuffersAndBloomAndResizesOnRotation() {
        start(0);
        // The short side is 128 for dye and pressure, 512 for aux and 64 for the bloom target. The
        // long side scales by 1920/1080: 128 gives 227.6, rounded to 228. Each bloom level halves
        // and rounds down, so 57 gives 28 and 7 gives 3.
        assertEquals("128x228 128x228 512x910 64x114 32x57 16x28 8x14 4x7 2x3", sizes());
        r.onSurfaceChanged(null, 1920, 1080);
        assertEquals("228x128 228x128 910x512 114x64 57x32 28x16 14x8 7x4 3x2", sizes());
        assertEquals(1f / 228, r.dye.texelSizeX, 0);
        r.onSurfaceChanged(null, 1080, 1920); // static size back
    }

    /** The GL textures that exist: those generated and not deleted. */
    @Implements(GLES20.class)
    public static class LiveTextures extends ShadowGLES20 {
        /**
         * The set is static, so it covers every target in a test. RenderTarget's GLES30 calls
         * reach these methods because GLES30 extends GLES20, and each call handles one id.
         */
        static Set<Integer> live = new HashSet<>();

        @Implementation
        protected static void glGenTextures(int n, int[] ids, int offset) {
            ShadowGLES20.glGenTextures(n, ids, offset);
            live.add(ids[offset]);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] ids, int offset) {
            // Does not call the real delete; only the set matters here.
            live.remove(ids[offset]);
        }
    }

    @Test
    @Config(shadows = LiveTextures.class)
    public void surfaceChangeDeletesTheTargetsItReplacesButNotANewContextsOnes() {
        start(0);
        int live = LiveTextures.live.size();
        r.onSurfaceChanged(null, 1920, 1080);
        r.onSurfaceChanged(null, 1080, 1920);
        // Rotating twice leaves the count unchanged, so each replaced target's texture was
        // deleted.
        assertEquals(live, LiveTextures.live.size());
        Set<Integer> old = new HashSet<>(LiveTextures.live);
        // After a new surface, resizing must not delete the old ids, which belonged to the lost
        // context, so they all stay in the set.
        r.onSurfaceCreated(null, null); // the old targets went with the old context
        r.onSurfaceChanged(null, 1080, 1920);
        assertTrue(LiveTextures.live.containsAll(old));
    }

    String cfg(FluidRenderer f) {
        return f.config.curl + " " + f.config.blurIterations + " " + f.config.dissipation;
    }

    @Test
    public void lowPowerRendererTakesIntensityReducedModeAndBattery() throws Exception {
        var context = RuntimeEnvironment.getApplication();
        Settings.getInstance().intensity = 57;
        FluidRenderer low = new FluidRenderer(context, true), full = new FluidRenderer(context, false);
        // Low power at intensity 57 gives curl 15, 9 pressure passes and dissipation 0.4; reduced
        // mode gives 12, 5 and 0.3.
        assertEquals("15.0 9 0.4", cfg(low));
        Settings.getInstance().reducedMode = true;
        assertEquals("12.0 5 0.3", cfg(new FluidRenderer(context, true)));
        config("check_power=true");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // onSurfaceCreated re-reads Settings. With check_power on and the battery at 20, the
        // battery rule is still skipped in reduced mode and for the full renderer, and the splat
        // radius is 0.057.
        LockScreenState.getInstance().batteryLevel = 20;
        low.onSurfaceCreated(null, null); // reducedMode: no battery check
        assertEquals("12.0 5 0.3 0.057", cfg(low) + " " + low.config.splatRadius);
        Settings.getInstance().reducedMode = false;
        full.onSurfaceCreated(null, null); // nor outside low power
        assertEquals("25.0 11 0.8", cfg(full));
        float[] levels = {20, 29.9f, 0.1f, 30, 100.1f, -1, 0};
        for (int i = 0; i < levels.length; i++) {
            LockScreenState.getInstance().batteryLevel = levels[i];
            low.onSurfaceCreated(null, null);
            // Levels of 20, 29.9 and 0.1 lower the passes to 6 with curl 12 and dissipation 0.3;
            // levels of 30, 100.1, -1 and 0 keep the low-power values.
            assertEquals(i < 3 ? "12.0 6 0.3" : "15.0 9 0.4", cfg(low));
        }
    }

    @Test
    public void footBurstRisesBurstsAboveTopAndIsDroppedAfter100Frames() {
        start(0);
        touch(ACTION_DOWN, 10, 20); // ends the seeding
        app.get().petFootButton.performClick();
        Pointer s = r.splats.peek();
        assertTrue(r.splats.size() == 1 && s.x >= 130 && s.x <= 950 && s.y > 1865 && s.y <= 1905);
        for (int i = 0; i < 3; i++) {
            float y = s.y;
            frames(1);
            // Each frame lifts the splat by 15 to 55 px without marking it moved.
            assertTrue(!s.moved && y - s.y >= 15 && y - s.y < 55);
        }
        s.y = 10;
        int[] splats = {-1}; // aux swaps once per splat, once to advect
        DoubleBuffer aux = r.auxBuffer;
        // This subclass counts swaps while sharing the real targets, so the frame's splats can be
        // counted.
        r.auxBuffer = new DoubleBuffer() {
            @Override
            public void swap() {
                splats[0]++;
                super.swap();
            }
        };
        r.auxBuffer.read = aux.read;
        r.auxBuffer.write = aux.write;
        frames(1);
        assertTrue(splats[0] == 3 && r.splats.isEmpty()); // its own, two at the top
        app.get().petFootButton.performClick();
        // Set far below the top so it never reaches it; the queue drops it on the 101st frame
        // regardless.
        r.splats.peek().y = 1e5f;
        frames(100);
        assertEquals(1, r.splats.size());
        frames(1);
        assertTrue(r.splats.isEmpty());
    }

    @Test
    public void hsvToRgbSectorsWrapAtOneAndBlackBelowZero() {
        start(0);
        // Sectors 0-5 at f .25, h 1, h -0.1. At s .5: v 1, p .5, q .875, t .625.
        float[] value = {1, .5f, .875f, .625f, 0};
        String want = "vtp qvp pvt pqv tpv vpq vpp 000";
        for (int i = 0; i < 8; i++) {
            RgbColor c = r.hsvToRgb(i < 6 ? (4 * i + 1) / 24f : i == 6 ? 1 : -0.1f, 0.5f, 1);
            float[] got = {c.red, c.green, c.blue};
            // Each letter in want picks the expected component from value by its place in vpqt0. h
            // = 1 expects v, p, p because sector 6 wraps to sector 0 with fraction 0, where t
            // equals p.
            for (int j = 0; j < 3; j++) assertEquals(value["vpqt0".indexOf(want.charAt(4 * i + j))], got[j], 1e-5f);
        }
    }
}
