/*
 * Holds the curl strength, pressure pass count, dissipation and splat radius that the simulation
 * uses.
 */
package fluid.render;

/** The simulation's parameters, set by FluidRenderer from Settings. */
public class SimConfig {
    public float curl;
    /** The number of pressure passes per frame. */
    public int blurIterations;
    public float dissipation;
    public float splatRadius;
}
