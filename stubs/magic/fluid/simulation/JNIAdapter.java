// Stand-in for the app's native renderer library (not here): it makes the GL calls without any
// shader text, so programs are empty and draws leave their targets as they are.
package magic.fluid.simulation;

import android.opengl.GLES30;

public class JNIAdapter {

    /** A GL program for shader pair i. */
    public static int gsdp(int i) {
        return GLES30.glCreateProgram();
    }

    /** Draws a full-screen quad into the framebuffer. */
    public static void swi(int framebuffer) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Draws a full-screen quad onto the screen. */
    public static void swi2() {
        swi(0);
    }

    /** Frame start hook of the library; the stand-in has nothing to prepare. */
    public static void dra() {
    }

    /** Frame end hook of the library; the stand-in has nothing to finish. */
    public static void dra2() {
    }
}
