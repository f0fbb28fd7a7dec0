/*
 * Shows a full-screen self-promotion page whose image, icon, title, text, video and links all come
 * from remote config strings. onCreate sizes a 4:3 banner from the screen width and loads the
 * image and icon with Picasso. It hands the video to a VideoView whose prepared and error
 * listeners receive this activity. Taps on the image or the action button log a click and go
 * through openStoreOrLink, which prefers the Play Store link and falls back to the http link. The
 * close button finishes the activity, and each creation logs an ad_show event.
 */
package magic.fluid.simulation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import core.VideoErrorListener;
import core.VideoPreparedListener;

import analytics.EventLogger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import utils.AdUtils;

public class SelfPromoteActivity extends AppCompatActivity {

    public ImageView adImage;

    /**
     * Filled from remote config in onCreate. openStoreOrLink sets storeLink to null when the store
     * cannot be opened.
     */
    public String videoUrl;
    public String imageUrl;
    public String storeLink;
    public String httpLink;
    public String iconUrl;
    public String titleText;
    public String descText;

    public View loadingView;

    public FirebaseRemoteConfig remoteConfig;

    public ImageView adIcon;

    public VideoView videoView;

    public TextView adTitle;

    public TextView adDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_self_promote);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        loadingView = findViewById(R.id.self_ad_loading);

        adImage = findViewById(R.id.self_ad_img);
        adIcon = findViewById(R.id.self_ad_icon);
        videoView = findViewById(R.id.self_ad_video_view);
        adTitle = findViewById(R.id.self_ad_title);
        adDesc = findViewById(R.id.self_ad_desc);
        RelativeLayout adBanner = findViewById(R.id.self_ad_banner);
        // Example: if getScreenWidth returns 1080 and dpToPx(32) returns 96, the height is 984 / 4
        // * 3 = 738, a 4:3 box.
        int adHeight = (int) ((AdUtils.getScreenWidth(this) - AdUtils.dpToPx(32.0f)) / 4.0f * 3.0f);
        adBanner.getLayoutParams().height = adHeight;

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("SelfPromoteActivity", "img desc click");
                AdUtils.logEvent("self", "back_int");
                openStoreOrLink(SelfPromoteActivity.this);
            }
        });

        findViewById(R.id.self_ad_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.self_ad_action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SelfPromoteActivity", "ad click");
                AdUtils.logEvent("self", "back_int");
                openStoreOrLink(SelfPromoteActivity.this);
            }
        });

        // Unset keys read as empty strings, which the checks below treat as absent.
        storeLink = remoteConfig.getString("self_promote_store_link");
        httpLink = remoteConfig.getString("self_promote_http_link");
        videoUrl = remoteConfig.getString("self_promote_video");
        imageUrl = remoteConfig.getString("self_promote_img");
        iconUrl = remoteConfig.getString("self_promote_icon");
        titleText = remoteConfig.getString("self_promote_title");
        descText = remoteConfig.getString("self_promote_desc");

        // An empty path is not loaded, so an unset image or icon leaves its view empty.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).into(adImage);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.get().load(iconUrl).into(adIcon);
        }
        // Title and description are set as they are, so an empty value shows blank.
        adTitle.setText(titleText);
        adDesc.setText(descText);

        // The loading view shows only while a video is being set up. No network or an empty video
        // URL hides it.
        if (AdUtils.isNetworkAvailable(this)) {
            if (TextUtils.isEmpty(videoUrl)) {
                Log.e("SelfPromoteActivity", "video path null");
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                Log.e("SelfPromoteActivity", "video path is: " + videoUrl);
                // setVideoURI only sets the source; the two listeners handle prepare and error.
                // Any exception during this setup hides the loading view and logs self_v_fail.
                try {
                    MediaController mediaController = new MediaController(this);
                    mediaController.setVisibility(View.INVISIBLE);
                    Uri video = Uri.parse(videoUrl);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(video);
                    videoView.setOnPreparedListener(new VideoPreparedListener(this));
                    videoView.setOnErrorListener(new VideoErrorListener(this));
                } catch (Exception e) {
                    loadingView.setVisibility(View.GONE);
                    AdUtils.logFailure("self_v_fail");
                    Log.e("SelfPromoteActivity", "play video error");
                }
            }
        } else {
            Log.e("SelfPromoteActivity", "not network");
            loadingView.setVisibility(View.GONE);
        }

        // Logged on every creation, whether or not anything loaded.
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "self");
        data.put("position", "all");
        EventLogger.logEventWithParams("ad_show", data);
    }

    /**
     * Takes the activity because it reads and clears its link fields. An empty store link or the
     * literal "no" selects the http link, and if that is empty too, nothing opens. After a failed
     * store launch storeLink is null, so the one recursive call takes the http branch and the
     * recursion ends there.
     */
    public static void openStoreOrLink(SelfPromoteActivity act) {
        if (TextUtils.isEmpty(act.storeLink) || act.storeLink.equals("no")) {
            if (!TextUtils.isEmpty(act.httpLink)) {
                try {
                    Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(act.httpLink));
                    act.startActivity(httpIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                        (act.storeLink));
                // The intent is pinned to the Play Store package. If starting it throws, as with no
                // store app, the store link is dropped and the http link is tried.
                marketIntent.setPackage("com.android.vending");
                act.startActivity(marketIntent);
            } catch (Exception e) {
                e.printStackTrace();
                act.storeLink = null;
                openStoreOrLink(act);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume restores full opacity on the image, and shows the loading view again while
        // a video is set up, as onCreate does.
        if (AdUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(videoUrl)) {
            loadingView.setVisibility(View.VISIBLE);
        }
        adImage.setAlpha(1f);
    }
}
