/*
 * When video playback fails, logs the what and extra codes, hides the activity's loading view and
 * records the self_v_fail event through AdUtils.logFailure.
 */
package core;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import magic.fluid.simulation.SelfPromoteActivity;

import utils.AdUtils;

/** A video that fails hides the loading view and is logged; the image stays. */
public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public SelfPromoteActivity activity;

    public VideoErrorListener(SelfPromoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("VideoErrorListener", "video error " + what + " " + extra);
        activity.loadingView.setVisibility(View.GONE);
        AdUtils.logFailure("self_v_fail");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }
}
