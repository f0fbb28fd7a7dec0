/*
 * Once the MediaPlayer is prepared, hides the activity's loading view, makes adImage fully
 * transparent and starts the VideoView.
 */
package core;

import android.media.MediaPlayer;
import android.view.View;

import magic.fluid.simulation.SelfPromoteActivity;

/** When the video is ready, the loading view goes and the video plays in place of the image. */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public SelfPromoteActivity activity;

    public VideoPreparedListener(SelfPromoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.loadingView.setVisibility(View.GONE);
        // Alpha 0 hides the image but keeps its space, so the layout does not shift when the video
        // starts.
        activity.adImage.setAlpha(0f);
        activity.videoView.start();
    }
}
