/*
 * Uses the same dialog_offer layout as CoinDialog, with the rate texts. The action button opens
 * this app's store page through a market: URI and then closes; the close button only closes.
 */
package fluid.render;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import magic.fluid.simulation.R;

/** Asks the player to rate the app; rating opens the app's store page. */
public class RateDialog extends Dialog {
    /**
     * The activity that starts the store intent; it is also the dialog's context.
     */
    public Activity activity;

    public RateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_offer);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.rate_title);
        ((TextView) findViewById(R.id.dialog_message)).setText(R.string.rate_message);
        ((TextView) findViewById(R.id.dialog_action_btn)).setText(R.string.rate);
        findViewById(R.id.dialog_action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The id comes from getPackageName at tap time, so the link follows the
                    // installed package.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (Exception e) {
                    // Any failure to start the intent, such as no app handling market: links, is
                    // logged, and the dialog still closes below.
                    Log.e("RateDialog", "no store", e);
                }
                dismiss();
            }
        });
        findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
