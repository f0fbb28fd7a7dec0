/*
 * Checks SelfPromoteActivity, which shows a promotion described by the self_promote_* remote
 * config keys. The promotion has an image and an icon loaded over HTTP, a title, a description, an
 * optional video, and store or web links. open() writes the config, fetches it into the config
 * instance at once, then builds the activity, so the keys are in place before onCreate reads them.
 * Native graphics and a fixed 360x640 dp xxhdpi screen give real bitmaps and exact layout sizes.
 * events() joins the logged analytics events for substring checks.
 */
package magic.fluid.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SelfPromoteActivityTest extends AppTest {
    /**
     * These URLs point at port 1 on the loopback address, and no server is started for them; they
     * serve tests that only need the keys to be non-empty.
     */
    static final String IMG = "self_promote_img=http://127.0.0.1:1/i.png";
    static final String ICON = "self_promote_icon=http://127.0.0.1:1/c.png";

    ActivityController<SelfPromoteActivity> open(String... lines) throws IOException {
        config(lines);
        // The config runs tasks on the calling thread, so the values are active when this call
        // returns.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        return Robolectric.buildActivity(SelfPromoteActivity.class).setup();
    }

    static String events() {
        StringBuilder all = new StringBuilder();
        // Each message ends with a newline, so the joined text can be searched or split by event
        // name.
        ShadowLog.getLogsForTag("EventLogger").forEach(item -> all.append(item.msg).append('\n'));
        return all.toString();
    }

    @Test
    public void showsTheConfiguredContent() throws Exception {
        // This asset is 16 pixels wide, which the width checks below rely on.
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/texture/noise2.png"));
        // Port 0 lets the system choose a free port, which is read back for the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG, so the image and the icon both receive it.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            SelfPromoteActivity activity = open("self_promote_img=" + url + "/i.png",
                    "self_promote_icon=" + url + "/c.png", "self_promote_title=Fluid", "self_promote_desc=Try it").get();
            // The images load off the main thread, so each round sleeps real time for the loader
            // and idles the main looper for the result, for at most 100 rounds.
            for (int i = 0; i < 100 && (activity.adImage.getDrawable() == null || activity.adIcon.getDrawable() == null); i++) {
                idle(100);
                Thread.sleep(10);
            }
            assertEquals(16, ((BitmapDrawable) activity.adImage.getDrawable()).getBitmap().getWidth());
            assertEquals(16, ((BitmapDrawable) activity.adIcon.getDrawable()).getBitmap().getWidth());
            assertEquals("Fluid", activity.adTitle.getText().toString());
            assertEquals("Try it", activity.adDesc.getText().toString());
            // 1080 px wide at density 3: the banner is 1080 - 96 wide and 984 / 4 * 3 high.
            View banner = activity.findViewById(R.id.self_ad_banner);
            assertEquals(984, banner.getWidth());
            assertEquals(738, banner.getHeight());
            // Showing the promotion is expected to log an ad_show event with position=all.
            assertTrue(events().contains("ad_show") && events().contains("position=all"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void playsTheVideoWhenPrepared() throws Exception {
        // No image server runs here; only the video URL matters in this test.
        ActivityController<SelfPromoteActivity> controller = open(IMG, ICON, "self_promote_video=http://127.0.0.1:1/v.mp4");
        SelfPromoteActivity activity = controller.get();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals("http://127.0.0.1:1/v.mp4", video.getVideoURIString());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        // Preparing is expected to hide the loading view, fade the image to alpha 0 so the video
        // shows, and start playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(0f, activity.adImage.getAlpha(), 0);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // After pause and resume, the loading view and the full image are expected back until the
        // video is prepared again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(1f, activity.adImage.getAlpha(), 0);
        // A playback error hides the loading view and logs self_v_fail.
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertTrue(events().contains("self_v_fail"));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The config instance still holds the video URL from open(), so a hidden loading view on
        // the next activity can only come from the missing network.
        shadowOf(manager).setActiveNetworkInfo(null);
        SelfPromoteActivity offline = Robolectric.buildActivity(SelfPromoteActivity.class).setup().get();
        assertEquals(View.GONE, offline.loadingView.getVisibility());
    }

    @Test
    public void opensTheStoreOrTheLink() throws Exception {
        SelfPromoteActivity activity = open(IMG, ICON, "self_promote_store_link=market://details?id=x",
                "self_promote_http_link=http://x.test/").get();
        activity.adImage.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=x", store.getDataString());
        // Store links are opened with the package of the Play Store app.
        assertEquals("com.android.vending", store.getPackage());
        activity.findViewById(R.id.self_ad_action_btn).performClick();
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        String events = events();
        // Splitting on the name gives one more piece than there are occurrences: two clicks give
        // three pieces.
        assertEquals(2, events.split("ad_click").length - 1);
        assertTrue(events.contains("type=self") && events.contains("position=back_int"));

        // An empty store link and the value "no" are both expected to fall back to the web link,
        // opened without a package.
        for (String none : new String[] {"", "no"}) {
            activity.storeLink = none;
            activity.adImage.performClick();
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://x.test/", link.getDataString());
            assertNull(link.getPackage());
        }
        activity.httpLink = "";
        activity.adImage.performClick();
        // With both links empty, a click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void opensWithNothingConfiguredAndCloseFinishes() throws Exception {
        SelfPromoteActivity activity = open().get();
        // With no keys, no video is configured, so the loading view is expected to stay hidden.
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        activity.findViewById(R.id.self_ad_close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
