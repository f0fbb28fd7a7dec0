// Stand-in for the support library's compat Activity (not served here): a plain Activity whose
// field f does the default back action.
package g;

import android.app.Activity;

public class h_2 extends Activity {

    public final BackAction f = new BackAction();

    public class BackAction {
        /** The default back action: the screen closes. */
        public void a() {
            h_2.super.onBackPressed();
        }
    }
}
