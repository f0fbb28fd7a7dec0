/*
 * Builds a dialog in the shared dialog_offer layout. Its action button tries the rewarded video
 * first, then the interstitial, and the close button only dismisses.
 */
package fluid.render;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import magic.fluid.simulation.R;

/**
 * Tells the player that the coins ran out and offers an ad for coins: the rewarded video when one
 * is ready (its reward comes through MopubRewardManager), else the interstitial, which gives
 * coins itself.
 */
public class CoinDialog extends Dialog {
    public int coins;
    public MopubInterstitialManager interstitialManager;

    public CoinDialog(Context context, int coins, MopubInterstitialManager interstitialManager) {
        super(context);
        this.coins = coins;
        this.interstitialManager = interstitialManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_offer);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.coin_title);
        ((TextView) findViewById(R.id.dialog_message)).setText(R.string.coin_message);
        ((TextView) findViewById(R.id.dialog_action_btn)).setText(R.string.coin_watch);
        // With neither ad ready, a tap does nothing visible and the dialog stays open, but tryShow
        // has started a new interstitial load, so a later tap may succeed. A null manager skips
        // the interstitial entirely.
        findViewById(R.id.dialog_action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coins are not added here: the reward arrives later through
                // MopubRewardManager.onRewardedVideoCompleted, with the ad's own amount.
                if (MopubRewardManager.isRewardReady()) {
                    MopubRewardManager.getInstance().showRewardedVideo();
                    dismiss();
                } else if (interstitialManager != null && interstitialManager.tryShow()) {
                    AppStateManager.getInstance().addCoins(coins);
                    dismiss();
                }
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
