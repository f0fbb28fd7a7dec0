// Stand-in for the remote config library's task completion listener (not served here).
package k4;

public interface c_2<T> {
    void a(h_2<T> task);
}
