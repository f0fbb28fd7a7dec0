/*
 * Creates a half-float RGBA texture of a given size with a framebuffer that draws into it, and
 * records its texel size. Later calls bind the texture for sampling or delete both objects. Every
 * call needs a current OpenGL ES 3 context on the calling thread.
 */
package fluid.render;

import android.opengl.GLES30;

/** A texture with a framebuffer that renders into it. handles holds the framebuffer, then the texture. */
public class RenderTarget {
    public int[] handles = new int[2];
    public int width;
    public int height;
    public float texelSizeX;
    public float texelSizeY;

    /** A half-float RGBA target sampled with linear filtering. */
    public static RenderTarget create(int width, int height) {
        return create(width, height, GLES30.GL_LINEAR);
    }

    /** A half-float RGBA target sampled as stored, with nearest filtering. */
    public static RenderTarget createRaw(int width, int height) {
        return create(width, height, GLES30.GL_NEAREST);
    }

    /**
     * Leaves texture unit 0 and the framebuffer bound to the new target and the viewport set to
     * its size, so the caller draws into it until something else is bound.
     */
    public static RenderTarget create(int width, int height, int filter) {
        RenderTarget target = new RenderTarget();
        int[] ids = new int[1];
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glGenTextures(1, ids, 0);
        target.handles[1] = ids[0];
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, ids[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, filter);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, filter);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        // Null data allocates storage with undefined content; the clear below fills it with the
        // current clear color.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA16F, width, height, 0,
                GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, null);
        GLES30.glGenFramebuffers(1, ids, 0);
        target.handles[0] = ids[0];
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, ids[0]);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D, target.handles[1], 0);
        GLES30.glViewport(0, 0, width, height);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        target.width = width;
        target.height = height;
        // The texel size is one pixel in texture coordinates: a width of 128 gives 0.0078125.
        target.texelSizeX = 1.0f / width;
        target.texelSizeY = 1.0f / height;
        return target;
    }

    /** Deletes the framebuffer and the texture. */
    public void delete() {
        GLES30.glDeleteFramebuffers(1, handles, 0);
        // Offset 1 deletes only handles[1], the texture; the call above deleted handles[0], the
        // framebuffer.
        GLES30.glDeleteTextures(1, handles, 1);
    }

    /** Binds the texture to the texture unit. */
    public void bind(int unit) {
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + unit);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, handles[1]);
    }
}
