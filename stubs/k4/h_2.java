// Stand-in for the remote config library's task (not served here): a finished result or failure.
package k4;

import android.app.Activity;

public class h_2<T> {
    public T result;
    public Exception exception;

    /** Whether the task succeeded. */
    public boolean m() {
        return exception == null;
    }

    /** The task's result. */
    public T j() {
        return result;
    }

    /** Calls the listener on the activity's main thread. */
    public h_2<T> b(Activity activity, final c_2<T> listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.a(h_2.this);
            }
        });
        return this;
    }
}
