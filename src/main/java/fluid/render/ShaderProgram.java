/*
 * Holds a program id and uniform locations named after the shader uniforms. It does no GL work
 * itself, and every field stays 0 until it is set.
 */
package fluid.render;

/** A GL program and the locations of the uniforms that FluidRenderer sets. */
public class ShaderProgram {
    public int programId;
    public int uTexture;
    public int uTarget;
    public int aspectRatio;
    public int point;
    public int color;
    public int radius;
    public int texelSize;
    public int uVelocity;
    public int uCurl;
    public int curl;
    public int dt;
    public int value;
    public int uDivergence;
    public int uPressure;
    public int dyeTexelSize;
    public int uSource;
    public int dissipation;
    public int curve;
    public int threshold;
    public int intensity;
    public int weight;
    public int uBloom;
    public int uDithering;
    public int ditherScale;
    public int uSunrays;
}
