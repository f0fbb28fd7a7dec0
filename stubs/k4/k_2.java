// Stand-in for the remote config library's task helpers (not served here).
package k4;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class k_2 {

    /** Runs the callable on the executor; the returned task holds its result or failure. */
    public static <T> h_2<T> b(Executor executor, final Callable<T> callable) {
        final h_2<T> task = new h_2<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.result = callable.call();
                } catch (Exception e) {
                    task.exception = e;
                }
            }
        });
        return task;
    }
}
