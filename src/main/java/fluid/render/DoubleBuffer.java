/*
 * Pairs two render targets of equal size, so a pass can sample read while drawing into write, then
 * swap so the next pass reads the fresh result.
 */
package fluid.render;

/** Two targets of one size: a pass reads from read, renders into write, then swaps. */
public class DoubleBuffer {
    public RenderTarget read;
    public RenderTarget write;
    public int width;
    public int height;
    public float texelSizeX;
    public float texelSizeY;

    public static DoubleBuffer create(int width, int height) {
        DoubleBuffer buffer = new DoubleBuffer();
        buffer.read = RenderTarget.create(width, height);
        buffer.write = RenderTarget.create(width, height);
        buffer.width = width;
        buffer.height = height;
        // Both targets share one size, so read's texel size stands for the pair: a width of 128
        // gives 1/128.
        buffer.texelSizeX = buffer.read.texelSizeX;
        buffer.texelSizeY = buffer.read.texelSizeY;
        return buffer;
    }

    public void swap() {
        RenderTarget target = read;
        read = write;
        write = target;
    }
}
