/*
 * Keeps one lazily created, process-wide holder of the battery level. getInstance creates it on
 * the first call, under the class lock.
 */
package magic.fluid.simulation.lockscreen;

/** The lock screen's state that the low-power renderer reads. */
public class LockScreenState {
    public static LockScreenState instance;

    /** The battery level in percent; 0 while unknown. */
    public float batteryLevel;

    public static synchronized LockScreenState getInstance() {
        if (instance == null) {
            instance = new LockScreenState();
        }
        return instance;
    }
}
