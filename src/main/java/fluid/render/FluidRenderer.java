/*
 * Runs a GPU fluid simulation as a GLSurfaceView.Renderer. Touches, a scripted seeding animation
 * and rising drifting splats all become Pointer objects, and splat stamps their moves into the dye
 * and auxBuffer double buffers. onSurfaceCreated looks up shader programs and uniforms and loads
 * the noise texture, and onSurfaceChanged sizes every render target from the static screen size.
 * onDrawFrame advances the pointers and splats them. While a splat happened in the last 2800 ms,
 * it then runs curl, vorticity, divergence, pressure, gradient and advection passes, followed by
 * bloom, sunrays and a display pass. Programs and targets are fields shared by these callbacks, so
 * drawing needs both surface callbacks to have run first.
 */
package fluid.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import magic.fluid.simulation.JNIAdapter;
import magic.fluid.simulation.lockscreen.LockScreenState;

public class FluidRenderer implements GLSurfaceView.Renderer {
    /**
     * screenWidth and screenHeight are static, so every instance shares them. onSurfaceChanged
     * overwrites the 1080×1920 defaults, and computeResolution, splat, updateSplats, seeding and
     * the display pass all read them.
     */
    public static float screenWidth = 1080.0f;
    public static float screenHeight = 1920.0f;
    public Context context;
    /**
     * Pixel step each seeding pointer moves per frame; onSurfaceCreated rescales it by display
     * width. It differs from config.splatRadius, which sizes the splat shader's radius.
     */
    public int splatRadius = 20;
    /**
     * Width of the random range added to each seeding step, so offsets fall in [-splatJitter/2,
     * splatJitter/2).
     */
    public float splatJitter = 20;
    /**
     * Each ShaderProgram holds a program id from JNIAdapter.gsdp plus the uniform locations that
     * onSurfaceCreated looks up by name.
     */
    public ShaderProgram splatProgram = new ShaderProgram();
    public ShaderProgram curlProgram = new ShaderProgram();
    public ShaderProgram vorticityProgram = new ShaderProgram();
    public ShaderProgram divergenceProgram = new ShaderProgram();
    public ShaderProgram clearProgram = new ShaderProgram();
    public ShaderProgram pressureProgram = new ShaderProgram();
    public ShaderProgram gradientSubtractProgram = new ShaderProgram();
    public ShaderProgram dyeAdvectionProgram = new ShaderProgram();
    public ShaderProgram bloomPrefilterProgram = new ShaderProgram();
    public ShaderProgram bloomBlurProgram = new ShaderProgram();
    public ShaderProgram bloomFinalProgram = new ShaderProgram();
    public ShaderProgram colorProgram = new ShaderProgram();
    public ShaderProgram cursorProgram = new ShaderProgram();
    public ShaderProgram copyProgram = new ShaderProgram();
    public ShaderProgram sunraysProgram = new ShaderProgram();
    public ShaderProgram blurProgram = new ShaderProgram();
    public ShaderProgram displayProgram = new ShaderProgram();
    public ShaderProgram passthroughProgram = new ShaderProgram();
    /**
     * Touch and seeding pointers. Seeding indexes 0 and 1, which is why onSurfaceCreated pushes
     * two.
     */
    public Stack<Pointer> pointers;
    /**
     * Drifting splats that rise from the bottom edge. Those past the top are collected in
     * finishedSplats during the loop and removed after it, so indices stay valid while iterating.
     */
    public Stack<Pointer> splats;
    public Stack<Pointer> finishedSplats;
    public long lastColorChangeTime;
    /**
     * Counts seeding frames; seeding runs while this is below 42, and a touch sets it straight to
     * 42.
     */
    public int seedFrames;
    /**
     * Frames since updateSplats(true). Starting at 10000 keeps drifting splats idle until that
     * call resets it to 0, after which they move for 100 frames.
     */
    public int framesSinceSplat;
    public RenderTarget curlTarget;
    public RenderTarget divergenceTarget;
    public DoubleBuffer pressure;
    public RenderTarget bloomTarget;
    public List<RenderTarget> bloomChain;
    public RenderTarget sunraysTarget;
    public TextureInfo noiseTexture;
    /**
     * started makes the first onDrawFrame do nothing else; seeded marks that the seeding pointers
     * got their start positions.
     */
    public boolean started;
    public boolean seeded;
    public boolean lowPowerMode;
    public SimConfig config;
    public long lastFrameTime;
    public float deltaTime;
    public Random random;
    public int qualityTier;
    /**
     * Time of the last splat call. onDrawFrame runs the simulation and display only within 2800 ms
     * of it, so with no splats for that long those passes are skipped.
     */
    public long lastDrawTime;
    public boolean autoColorChange;
    public long frameNow;
    /**
     * dye holds the values splat writes as (dx, -dy, 1), and the simulation passes read it as
     * uVelocity. It is sized from resolution 128, while auxBuffer, which receives splat colors, is
     * sized from 512.
     */
    public DoubleBuffer dye;
    public int dyeWidth;
    public int dyeHeight;
    public int bufferWidth;
    public int bufferHeight;
    public DoubleBuffer auxBuffer;

    public FluidRenderer(Context context, boolean lowPowerMode) {
        this.pointers = new Stack<>();
        this.splats = new Stack<>();
        this.finishedSplats = new Stack<>();
        this.lastColorChangeTime = System.currentTimeMillis();
        this.seedFrames = 0;
        this.framesSinceSplat = 10000;
        this.lowPowerMode = false;
        this.config = new SimConfig();
        this.lastFrameTime = System.currentTimeMillis();
        this.random = new Random();
        this.qualityTier = 0;
        this.lastDrawTime = 0;
        if (lowPowerMode) {
            this.lowPowerMode = true;
            this.config.dissipation = 0.4f;
            // With intensity 50, dim is 5, giving curl 15 and blurIterations 9. onSurfaceCreated
            // recomputes these three config values, so they last only until the surface is
            // created.
            int dim = Settings.getInstance().intensity / 10;
            this.config.curl = 20 - dim;
            this.config.blurIterations = 14 - dim;
            if (Settings.getInstance().reducedMode) {
                this.config.curl = 12;
                this.config.blurIterations = 5;
                this.config.dissipation = 0.3f;
            }
        }
        this.context = context;
    }

    /**
     * Standard HSV to RGB: h*6 picks one of six hue sectors and f is the position inside it. For
     * h=0.5, s=1, v=1: scaled is 3, the sector is 3 and f is 0, so r=p=0, g=q=1 and b=v=1, giving
     * cyan (0,1,1).
     */
    public RgbColor hsvToRgb(float h, float s, float v) {
        float scaled = h * 6.0f;
        float sector = (float) Math.floor(scaled);
        float f = scaled - sector;
        float p = v * (1.0f - s);
        float q = v * (1.0f - (f * s));
        float t = v * (1.0f - ((1.0f - f) * s));
        // Callers pass h from Math.random, in [0,1), so i is 0 to 5. A negative h gives a negative
        // remainder and falls through to black.
        int i = (int) (sector % 6.0f);
        float r;
        float g;
        float b;
        if (i == 0) {
            r = v;
            g = t;
            b = p;
        } else if (i == 1) {
            r = q;
            g = v;
            b = p;
        } else if (i == 2) {
            r = p;
            g = v;
            b = t;
        } else if (i == 3) {
            r = p;
            g = q;
            b = v;
        } else if (i == 4) {
            r = t;
            g = p;
            b = v;
        } else if (i == 5) {
            r = v;
            g = p;
            b = q;
        } else {
            r = 0.0f;
            g = 0.0f;
            b = 0.0f;
        }
        return new RgbColor(r, g, b);
    }

    /**
     * Full-saturation random hue scaled to 15%, so its brightest channel is 0.15. randomColor uses
     * 30%, and lowPowerMode touches use that one instead.
     */
    public final RgbColor randomDarkColor() {
        RgbColor c = hsvToRgb((float) Math.random(), 1.0f, 1.0f);
        c.red = (float) (c.red * 0.15d);
        c.green = (float) (c.green * 0.15d);
        c.blue = (float) (c.blue * 0.15d);
        return c;
    }

    public final RgbColor randomColor() {
        RgbColor c = hsvToRgb((float) Math.random(), 1.0f, 1.0f);
        c.red = (float) (c.red * 0.3d);
        c.green = (float) (c.green * 0.3d);
        c.blue = (float) (c.blue * 0.3d);
        return c;
    }

    /**
     * Keeps the short side at resolution and scales the long side by the aspect ratio. For
     * 1080×1920, aspect 0.5625 inverts to 1.778. Resolution 128 then gives round(227.6)=228, so
     * Size(128, 228), and 512 gives Size(512, 910).
     */
    public Size computeResolution(int resolution) {
        float aspectRatio = screenWidth / screenHeight;
        if (aspectRatio < 1.0f) {
            aspectRatio = 1.0f / aspectRatio;
        }
        int max = Math.round(resolution * aspectRatio);
        int min = resolution;
        // Landscape puts the long side on width; a square screen takes the portrait branch with
        // both sides equal.
        if (screenWidth > screenHeight) {
            return new Size(max, min);
        }
        return new Size(min, max);
    }

    /**
     * Divides pixel coordinates by the texture size. The display pass uses it as a tiling scale:
     * 1080×1920 over a 256×256 noise texture gives (4.22, 7.5).
     */
    public float[] normalizePoint(TextureInfo texture, int x, int y) {
        return new float[]{(float) x / texture.width, (float) y / texture.height};
    }

    /**
     * Replays the seeding animation on the next frames. It adds one pointer when fewer than two
     * exist, since seeding tiers 0 and 1 use index 1.
     */
    public void reset() {
        if (this.pointers.size() < 2) {
            this.pointers.push(new Pointer());
        }
        this.seedFrames = 0;
        this.seeded = false;
    }

    /**
     * Any touch sets seedFrames to 42, which stops the seeding animation.
     */
    public void onTouchEvent(MotionEvent event) {
        // getActionIndex names the pointer that went up or down; only the POINTER_UP and UP
        // branches use it.
        int pointerIndex = event.getActionIndex();
        this.seedFrames = 42;
        int action = event.getActionMasked();
        // Branches by masked action: POINTER_DOWN reassigns all pointers, POINTER_UP removes one,
        // UP releases, MOVE records motion and DOWN sets pointer 0.
        if (action != MotionEvent.ACTION_POINTER_DOWN) {
            if (action != MotionEvent.ACTION_POINTER_UP) {
                // UP only clears down and keeps the pointer, so the stack keeps its size for later
                // seeding.
                if (action == MotionEvent.ACTION_UP) {
                    for (int i = 0; i < this.pointers.size(); i++) {
                        if (event.getPointerId(pointerIndex) == this.pointers.get(i).pointerId) {
                            this.pointers.get(i).down = false;
                        }
                    }
                } else if (action != MotionEvent.ACTION_MOVE) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // DOWN reuses pointer 0, which onSurfaceCreated pushes, instead of adding
                        // one.
                        this.pointers.get(0).pointerId = event.getPointerId(0);
                        this.pointers.get(0).down = true;
                        this.pointers.get(0).x = event.getX(0);
                        this.pointers.get(0).y = event.getY(0);
                        // lowPowerMode uses the 30% colors, other modes the 15% ones.
                        if (this.lowPowerMode) {
                            this.pointers.get(0).color = randomColor();
                        } else {
                            this.pointers.get(0).color = randomDarkColor();
                        }
                    }
                } else {
                    // MOVE stores twice the pixel delta as velocity, so x going from 100 to 110
                    // gives dx = 20. moved copies down, so onDrawFrame splats only pointers that
                    // are down, once per frame however many MOVE events arrived.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        Pointer pointer = this.pointers.get(i);
                        pointer.moved = pointer.down;
                        this.pointers.get(i).dx = (event.getX(i) - this.pointers.get(i).x) * 2.0f;
                        this.pointers.get(i).dy = (event.getY(i) - this.pointers.get(i).y) * 2.0f;
                        this.pointers.get(i).x = event.getX(i);
                        this.pointers.get(i).y = event.getY(i);
                    }
                }
            } else {
                // POINTER_UP deletes the matching pointer, which shifts later pointers down one
                // index. The return stops the loop once the stack has changed.
                for (int i = 0; i < this.pointers.size(); i++) {
                    if (event.getPointerId(pointerIndex) == this.pointers.get(i).pointerId) {
                        this.pointers.get(i).down = false;
                        this.pointers.remove(i);
                        return;
                    }
                }
            }
        } else {
            // POINTER_DOWN walks every pointer in the event, grows the stack to fit, and gives
            // each a new id, position and color. All colors therefore change when a finger is
            // added.
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i >= this.pointers.size()) {
                    this.pointers.push(new Pointer());
                }
                this.pointers.get(i).pointerId = event.getPointerId(i);
                this.pointers.get(i).down = true;
                this.pointers.get(i).x = event.getX(i);
                this.pointers.get(i).y = event.getY(i);
                if (this.lowPowerMode) {
                    this.pointers.get(i).color = randomColor();
                } else {
                    this.pointers.get(i).color = randomDarkColor();
                }
            }
        }
    }

    /**
     * With addNew, pushes a splat on the bottom edge at a random x at least 130 px from each side.
     * For width 1080, x is 130 to 950 and the radius is 30 to 40. Every call then moves each splat
     * up by its radius plus an offset in [-15, 15), sets dy to that step negated and sets moved to
     * true, so onDrawFrame splats it.
     */
    public void updateSplats(boolean addNew) {
        if (addNew) {
            this.framesSinceSplat = 0;
            Pointer p = new Pointer();
            int maxX = (int) (screenWidth - 130.0f);
            p.x = this.random.nextInt((maxX - 130) + 1) + 130;
            p.y = screenHeight;
            p.color = randomDarkColor();
            p.radius = 35 + (this.random.nextInt(11) - 5);
            this.splats.push(p);
        }
        for (int i = 0; i < this.splats.size(); i++) {
            float offset = (this.random.nextFloat() - 0.5f) * 30.0f;
            this.splats.get(i).down = true;
            Pointer pointer = this.splats.get(i);
            pointer.moved = pointer.down;
            pointer.dx = 0.0f;
            float step = pointer.radius + offset;
            pointer.dy = -step;
            pointer.y -= step;
            // down is set only around the moved copy, so after the call moved is true and down is
            // false.
            this.splats.get(i).down = false;
        }
    }

    /**
     * Keeps the buffer object but replaces both targets. The old read is bound on unit 0 for
     * passthroughProgram, and the new target's handle goes to JNIAdapter.swi; then both old
     * targets are deleted. The write side is created fresh, and texel sizes follow the new size,
     * so 512 wide gives 1/512.
     */
    public DoubleBuffer resizeBuffer(DoubleBuffer buffer, int newWidth, int newHeight) {
        RenderTarget oldTarget = buffer.read;
        RenderTarget newTarget = RenderTarget.create(newWidth, newHeight);
        GLES30.glUseProgram(this.passthroughProgram.programId);
        oldTarget.bind(0);
        GLES30.glUniform1i(this.passthroughProgram.uTexture, 0);
        JNIAdapter.swi(newTarget.handles[0]);
        // The old read is deleted only after it was bound and passed along, so it exists for that
        // pass.
        oldTarget.delete();
        buffer.write.delete();
        buffer.read = newTarget;
        buffer.write = RenderTarget.create(newWidth, newHeight);
        buffer.width = newWidth;
        buffer.height = newHeight;
        buffer.texelSizeX = 1.0f / ((float) newWidth);
        buffer.texelSizeY = 1.0f / ((float) newHeight);
        return buffer;
    }

    /**
     * Stamps one pointer into two buffers with the same splatProgram: first the velocity (dx, -dy,
     * 1) into dye at dye size, then the color into auxBuffer at buffer size. point maps screen
     * pixels to [0,1] with y flipped, so screen y = screenHeight lands at 0, and dy is negated for
     * the same flip.
     */
    public final void splat(float x, float y, float dx, float dy, RgbColor color) {
        GLES30.glViewport(0, 0, this.dyeWidth, this.dyeHeight);
        GLES30.glUseProgram(this.splatProgram.programId);
        this.dye.read.bind(0);
        GLES30.glUniform1i(this.splatProgram.uTarget, 0);
        GLES30.glUniform1f(this.splatProgram.aspectRatio, screenWidth / screenHeight);
        GLES30.glUniform2f(this.splatProgram.point, x / screenWidth, 1.0f - (y / screenHeight));
        GLES30.glUniform3f(this.splatProgram.color, dx, -dy, 1.0f);
        // config.splatRadius is intensity/1000, so intensity 50 gives 0.05 and a radius uniform of
        // 0.0005.
        GLES30.glUniform1f(this.splatProgram.radius, this.config.splatRadius / 100.0f);
        JNIAdapter.swi(this.dye.write.handles[0]);
        this.dye.swap();
        // Program, aspect ratio, point and radius stay set from the first half; only the viewport,
        // target texture and color change. The viewport stays at buffer size after return.
        GLES30.glViewport(0, 0, this.bufferWidth, this.bufferHeight);
        this.auxBuffer.read.bind(0);
        GLES30.glUniform1i(this.splatProgram.uTarget, 0);
        GLES30.glUniform3f(this.splatProgram.color, color.red, color.green, color.blue);
        JNIAdapter.swi(this.auxBuffer.write.handles[0]);
        this.auxBuffer.swap();
        // Refreshing lastDrawTime keeps onDrawFrame's 2800 ms simulation window open.
        this.lastDrawTime = System.currentTimeMillis();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        // The first call only marks started. Every later call passes through JNIAdapter.dra and
        // JNIAdapter.dra2, even while the simulation is idle.
        if (!this.started) {
            this.started = true;
        } else {
            JNIAdapter.dra();
            // Seeding runs for 42 frames unless a touch already set seedFrames to 42; the empty
            // branch skips it.
            if (this.seedFrames >= 42) {
            } else {
                int tier = this.qualityTier;
                // Tier 0 starts pointer 0 at the bottom-left and pointer 1 at the top-right and
                // moves them diagonally toward each other. With splatRadius 15 and offset 2,
                // pointer 0 moves by (+17, -17) and gets dx 17 and dy -17.
                if (tier == 0) {
                    if (!this.seeded) {
                        this.seeded = true;
                        this.pointers.get(0).x = 0.0f;
                        this.pointers.get(0).y = screenHeight;
                        this.pointers.get(0).color = randomDarkColor();
                        this.pointers.get(1).x = screenWidth;
                        this.pointers.get(1).y = 0.0f;
                        this.pointers.get(1).color = randomDarkColor();
                    }
                    // One offset per frame is shared by both pointers, so their moves stay
                    // mirrored.
                    float offset = (this.random.nextFloat() - 0.5f) * this.splatJitter;
                    // down is true only while moved copies it, which leaves moved true for the
                    // splat loop below.
                    this.pointers.get(0).down = true;
                    this.pointers.get(0).moved = this.pointers.get(0).down;
                    this.pointers.get(0).dx = this.splatRadius + offset;
                    this.pointers.get(0).dy = -(this.splatRadius + offset);
                    this.pointers.get(0).x += this.splatRadius + offset;
                    this.pointers.get(0).y -= this.splatRadius + offset;
                    this.pointers.get(0).down = false;
                    this.pointers.get(1).down = true;
                    this.pointers.get(1).moved = this.pointers.get(1).down;
                    this.pointers.get(1).dx = -(this.splatRadius + offset);
                    this.pointers.get(1).dy = this.splatRadius + offset;
                    this.pointers.get(1).y += this.splatRadius + offset;
                    this.pointers.get(1).x -= this.splatRadius + offset;
                    this.pointers.get(1).down = false;
                } else if (tier == 1) {
                    if (!this.seeded) {
                        this.seeded = true;
                        this.pointers.get(0).x = screenWidth / 3.0f;
                        this.pointers.get(0).y = (screenHeight / 5.0f) * 4.0f;
                        this.pointers.get(0).color = randomDarkColor();
                        this.pointers.get(1).x = (screenWidth / 3.0f) * 2.0f;
                        this.pointers.get(1).y = (screenHeight / 5.0f) * 4.0f;
                        this.pointers.get(1).color = randomDarkColor();
                    }
                    float offset2 = (this.random.nextFloat() - 0.5f) * this.splatJitter;
                    this.pointers.get(0).down = true;
                    this.pointers.get(0).moved = this.pointers.get(0).down;
                    this.pointers.get(0).dx = 0.0f;
                    this.pointers.get(0).dy = -(this.splatRadius + offset2);
                    this.pointers.get(0).y -= this.splatRadius + offset2;
                    this.pointers.get(0).down = false;
                    this.pointers.get(1).down = true;
                    this.pointers.get(1).moved = this.pointers.get(1).down;
                    this.pointers.get(1).dx = 0.0f;
                    this.pointers.get(1).dy = -(this.splatRadius + offset2);
                    this.pointers.get(1).y -= this.splatRadius + offset2;
                    this.pointers.get(1).down = false;
                } else {
                    if (!this.seeded) {
                        this.seeded = true;
                        this.pointers.get(0).x = screenWidth / 2.0f;
                        this.pointers.get(0).y = (screenHeight / 5.0f) * 4.0f;
                        this.pointers.get(0).color = randomDarkColor();
                    }
                    float offset3 = (this.random.nextFloat() - 0.5f) * this.splatJitter;
                    this.pointers.get(0).down = true;
                    this.pointers.get(0).moved = this.pointers.get(0).down;
                    this.pointers.get(0).dx = 0.0f;
                    this.pointers.get(0).dy = -(this.splatRadius + offset3);
                    this.pointers.get(0).y -= this.splatRadius + offset3;
                    this.pointers.get(0).down = false;
                }
                this.seedFrames++;
            }
            // Drifting splats move during the 100 frames after updateSplats(true); after that the
            // stack is emptied.
            if (this.framesSinceSplat < 100) {
                updateSplats(false);
                this.framesSinceSplat++;
            } else if (!this.splats.isEmpty()) {
                this.splats.clear();
            }
            // Splats each pointer that moved since the last frame and clears its moved flag.
            for (int i = 0; i < this.pointers.size(); i++) {
                Pointer p = this.pointers.get(i);
                if (p.moved) {
                    splat(p.x, p.y, p.dx, p.dy, p.color);
                    p.moved = false;
                }
            }
            if (!this.splats.isEmpty()) {
                for (int i = 0; i < this.splats.size(); i++) {
                    Pointer p2 = this.splats.get(i);
                    // A splat past the top edge is queued for removal. It emits two bursts at y=0,
                    // 100 px to each side, pushing outward with dx ±400 and dy 600. Its dark color
                    // is scaled by 10, so a 0.15 channel becomes 1.5.
                    if (p2.y < 0.0f) {
                        this.finishedSplats.add(p2);
                        float x = p2.x;
                        RgbColor rc = randomDarkColor();
                        rc.red = (float) (rc.red * 10.0d);
                        rc.green = (float) (rc.green * 10.0d);
                        rc.blue = (float) (rc.blue * 10.0d);
                        splat(100.0f + x, 0.0f, 400.0f, 600.0f, rc);
                        splat(x - 100.0f, 0.0f, -400.0f, 600.0f, rc);
                    }
                    // A finished splat still splats its own last position in the same frame.
                    if (p2.moved) {
                        splat(p2.x, p2.y, p2.dx, p2.dy, p2.color);
                        p2.moved = false;
                    }
                }
                if (!this.finishedSplats.isEmpty()) {
                    this.splats.removeAll(this.finishedSplats);
                    this.finishedSplats.clear();
                }
            }
            // With autoColorChange, every pointer gets a new dark color at most once per 460 ms.
            if (this.autoColorChange && this.lastColorChangeTime + 460 < System.currentTimeMillis()) {
                this.lastColorChangeTime = System.currentTimeMillis();
                for (int i = 0; i < this.pointers.size(); i++) {
                    this.pointers.get(i).color = randomDarkColor();
                }
            }
            // Simulation and display run only within 2800 ms of the last splat call.
            if (System.currentTimeMillis() - this.lastDrawTime < 2800) {
                this.frameNow = System.currentTimeMillis();
                // Delta time is the seconds since the last simulated frame, raised to at least
                // 0.016666, and a gap over 0.5 s becomes 0.03. So 10 ms gives 0.016666 and 700 ms
                // gives 0.03. lastFrameTime is not updated while idle, so the first frame after
                // idling takes the 0.03 path.
                this.deltaTime = (this.frameNow - this.lastFrameTime) / 1000.0f;
                if (this.lowPowerMode) {
                    // Low power adds 4 ms before the clamp.
                    this.deltaTime = (float) (this.deltaTime + 0.004d);
                }
                this.deltaTime = Math.max(this.deltaTime, 0.016666f);
                if (this.deltaTime > 0.5f) {
                    this.deltaTime = 0.03f;
                }
                this.lastFrameTime = this.frameNow;
                float dt = this.deltaTime;
                // Blending stays off during the simulation passes so each pass overwrites its
                // target instead of blending into it.
                GLES30.glDisable(GLES30.GL_BLEND);
                // This viewport stays in force through every pass up to dye advection. That is why
                // the curl, divergence and pressure targets are created at dye size.
                GLES30.glViewport(0, 0, this.dye.width, this.dye.height);
                // Curl reads dye on unit 0 and writes curlTarget, which the vorticity pass reads
                // on unit 1.
                GLES30.glUseProgram(this.curlProgram.programId);
                GLES30.glUniform2f(this.curlProgram.texelSize, this.dye.texelSizeX, this.dye.texelSizeY);
                this.dye.read.bind(0);
                GLES30.glUniform1i(this.curlProgram.uVelocity, 0);
                JNIAdapter.swi(this.curlTarget.handles[0]);
                GLES30.glUseProgram(this.vorticityProgram.programId);
                GLES30.glUniform2f(this.vorticityProgram.texelSize, this.dye.texelSizeX, this.dye.texelSizeY);
                this.dye.read.bind(0);
                GLES30.glUniform1i(this.vorticityProgram.uVelocity, 0);
                this.curlTarget.bind(1);
                GLES30.glUniform1i(this.vorticityProgram.uCurl, 1);
                GLES30.glUniform1f(this.vorticityProgram.curl, this.config.curl);
                GLES30.glUniform1f(this.vorticityProgram.dt, dt);
                // Vorticity writes dye.write, and the swap makes that result the read side for the
                // divergence pass.
                JNIAdapter.swi(this.dye.write.handles[0]);
                this.dye.swap();
                GLES30.glUseProgram(this.divergenceProgram.programId);
                GLES30.glUniform2f(this.divergenceProgram.texelSize, this.dye.texelSizeX, this.dye.texelSizeY);
                this.dye.read.bind(0);
                GLES30.glUniform1i(this.divergenceProgram.uVelocity, 0);
                JNIAdapter.swi(this.divergenceTarget.handles[0]);
                // Before the pressure iterations, the clear pass writes pressure.write from
                // pressure.read with value 0.8, then swaps.
                GLES30.glUseProgram(this.clearProgram.programId);
                this.pressure.read.bind(0);
                GLES30.glUniform1i(this.clearProgram.uTexture, 0);
                GLES30.glUniform1f(this.clearProgram.value, 0.8f);
                JNIAdapter.swi(this.pressure.write.handles[0]);
                this.pressure.swap();
                GLES30.glUseProgram(this.pressureProgram.programId);
                GLES30.glUniform2f(this.pressureProgram.texelSize, this.dye.texelSizeX, this.dye.texelSizeY);
                // Divergence stays on unit 0 for every iteration; only unit 1 is rebound to the
                // latest pressure.
                this.divergenceTarget.bind(0);
                GLES30.glUniform1i(this.pressureProgram.uDivergence, 0);
                // config.blurIterations sets the pressure iteration count, e.g. 11 with intensity
                // 50. Each iteration reads pressure.read and swaps, so the last write ends on the
                // read side.
                for (int i = 0; i < this.config.blurIterations; i++) {
                    this.pressure.read.bind(1);
                    GLES30.glUniform1i(this.pressureProgram.uPressure, 1);
                    JNIAdapter.swi(this.pressure.write.handles[0]);
                    this.pressure.swap();
                }
                // Gradient subtraction reads the final pressure and the dye, and writes a new dye.
                GLES30.glUseProgram(this.gradientSubtractProgram.programId);
                GLES30.glUniform2f(this.gradientSubtractProgram.texelSize, this.dye.texelSizeX, this.dye.texelSizeY);
                this.pressure.read.bind(0);
                GLES30.glUniform1i(this.gradientSubtractProgram.uPressure, 0);
                this.dye.read.bind(1);
                GLES30.glUniform1i(this.gradientSubtractProgram.uVelocity, 1);
                JNIAdapter.swi(this.dye.write.handles[0]);
                this.dye.swap();
                // Dye advection binds dye on unit 0 as both uVelocity and uSource, so the dye
                // field is moved by itself.
                GLES30.glUseProgram(this.dyeAdvectionProgram.programId);
                GLES30.glUniform2f(this.dyeAdvectionProgram.texelSize, this.dye.texelSizeX, this.dye.texelSizeY);
                GLES30.glUniform2f(this.dyeAdvectionProgram.dyeTexelSize, this.dye.texelSizeX, this.dye.texelSizeY);
                this.dye.read.bind(0);
                GLES30.glUniform1i(this.dyeAdvectionProgram.uVelocity, 0);
                GLES30.glUniform1i(this.dyeAdvectionProgram.uSource, 0);
                GLES30.glUniform1f(this.dyeAdvectionProgram.dt, dt);
                GLES30.glUniform1f(this.dyeAdvectionProgram.dissipation, this.config.dissipation);
                JNIAdapter.swi(this.dye.write.handles[0]);
                this.dye.swap();
                // The second advection reuses the same program at auxBuffer size. Dye stays the
                // velocity on unit 0 while auxBuffer is the source on unit 1, with dissipation
                // 1.8. dt carries over from the previous pass because the program is unchanged.
                GLES30.glViewport(0, 0, this.auxBuffer.width, this.auxBuffer.height);
                GLES30.glUniform2f(this.dyeAdvectionProgram.dyeTexelSize, this.auxBuffer.texelSizeX, this.auxBuffer.texelSizeY);
                this.dye.read.bind(0);
                GLES30.glUniform1i(this.dyeAdvectionProgram.uVelocity, 0);
                this.auxBuffer.read.bind(1);
                GLES30.glUniform1i(this.dyeAdvectionProgram.uSource, 1);
                GLES30.glUniform1f(this.dyeAdvectionProgram.dissipation, 1.8f);
                JNIAdapter.swi(this.auxBuffer.write.handles[0]);
                this.auxBuffer.swap();
                // Bloom runs only when onSurfaceChanged built at least two chain targets; a 64×114
                // bloom size gives five.
                if (this.bloomChain.size() >= 2) {
                    GLES30.glDisable(GLES30.GL_BLEND);
                    GLES30.glUseProgram(this.bloomPrefilterProgram.programId);
                    GLES30.glUniform3f(this.bloomPrefilterProgram.curve, 0.0049f, 0.010199999f, 49.01961f);
                    GLES30.glUniform1f(this.bloomPrefilterProgram.threshold, 0.01f);
                    this.auxBuffer.read.bind(0);
                    GLES30.glUniform1i(this.bloomPrefilterProgram.uTexture, 0);
                    GLES30.glViewport(0, 0, this.bloomTarget.width, this.bloomTarget.height);
                    JNIAdapter.swi(this.bloomTarget.handles[0]);
                    // Each chain step reads the previous target at that target's texel size and
                    // writes the next, smaller one.
                    RenderTarget lastTarget = this.bloomTarget;
                    GLES30.glUseProgram(this.bloomBlurProgram.programId);
                    for (int i = 0; i < this.bloomChain.size(); i++) {
                        RenderTarget dest = this.bloomChain.get(i);
                        GLES30.glUniform2f(this.bloomBlurProgram.texelSize, lastTarget.texelSizeX, lastTarget.texelSizeY);
                        lastTarget.bind(0);
                        GLES30.glUniform1i(this.bloomBlurProgram.uTexture, 0);
                        GLES30.glViewport(0, 0, dest.width, dest.height);
                        JNIAdapter.swi(dest.handles[0]);
                        lastTarget = dest;
                    }
                    // The final bloom pass reads the smallest chain target and writes back into
                    // bloomTarget at its full size.
                    GLES30.glUseProgram(this.bloomFinalProgram.programId);
                    GLES30.glUniform2f(this.bloomFinalProgram.texelSize, lastTarget.texelSizeX, lastTarget.texelSizeY);
                    lastTarget.bind(0);
                    GLES30.glUniform1i(this.bloomFinalProgram.uTexture, 0);
                    GLES30.glUniform1f(this.bloomFinalProgram.intensity, 0.3f);
                    GLES30.glViewport(0, 0, this.bloomTarget.width, this.bloomTarget.height);
                    JNIAdapter.swi(this.bloomTarget.handles[0]);
                }
                // Copy writes auxBuffer.read into auxBuffer.write without a swap, so the read side
                // stays what the display pass shows. Sunrays then read that copy into
                // sunraysTarget.
                RenderTarget source = this.auxBuffer.read;
                RenderTarget copyTarget = this.auxBuffer.write;
                RenderTarget rayTarget = this.sunraysTarget;
                GLES30.glDisable(GLES30.GL_BLEND);
                GLES30.glUseProgram(this.copyProgram.programId);
                source.bind(0);
                GLES30.glUniform1i(this.copyProgram.uTexture, 0);
                GLES30.glViewport(0, 0, copyTarget.width, copyTarget.height);
                JNIAdapter.swi(copyTarget.handles[0]);
                GLES30.glUseProgram(this.sunraysProgram.programId);
                GLES30.glUniform1f(this.sunraysProgram.weight, 1.2f);
                copyTarget.bind(0);
                GLES30.glUniform1i(this.sunraysProgram.uTexture, 0);
                GLES30.glViewport(0, 0, rayTarget.width, rayTarget.height);
                JNIAdapter.swi(rayTarget.handles[0]);
                // Blending is enabled only for the display pass, using premultiplied-alpha
                // factors; the next frame's simulation disables it again.
                GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
                GLES30.glEnable(GLES30.GL_BLEND);
                int width = (int) screenWidth;
                int height = (int) screenHeight;
                GLES30.glViewport(0, 0, width, height);
                // Display samples auxBuffer on unit 0, bloom on 1, noise on 2 and sunrays on 3 at
                // full screen size, then JNIAdapter.swi2 is called.
                GLES30.glUseProgram(this.displayProgram.programId);
                this.auxBuffer.read.bind(0);
                GLES30.glUniform1i(this.displayProgram.uTexture, 0);
                this.bloomTarget.bind(1);
                GLES30.glUniform1i(this.displayProgram.uBloom, 1);
                // noise texture goes to texture unit 2
                GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
                // The noise is a plain texture id, not a RenderTarget, so it is bound directly on
                // unit 2.
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.noiseTexture.id);
                GLES30.glUniform1i(this.displayProgram.uDithering, 2);
                // ditherScale is screen size over noise size, which tiles the repeat-wrapped noise
                // across the screen.
                float[] ditherScale = normalizePoint(this.noiseTexture, width, height);
                GLES30.glUniform2f(this.displayProgram.ditherScale, ditherScale[0], ditherScale[1]);
                this.sunraysTarget.bind(3);
                GLES30.glUniform1i(this.displayProgram.uSunrays, 3);
                JNIAdapter.swi2();
            }
            JNIAdapter.dra2();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES30.glViewport(0, 0, width, height);
        // The surface size is stored in the static fields before any target is sized, since
        // computeResolution reads them.
        screenWidth = width;
        screenHeight = height;
        // For 1080×1920 this gives a dye size of 128×228 and a buffer size of 512×910.
        Size dyeRes = computeResolution(128);
        Size simRes = computeResolution(512);
        this.dyeWidth = dyeRes.width;
        this.dyeHeight = dyeRes.height;
        this.bufferWidth = simRes.width;
        this.bufferHeight = simRes.height;
        // auxBuffer and dye keep their contents across surface changes by resizing. Pressure,
        // divergence, curl, bloom and sunrays targets are recreated empty on every change, and
        // those of the last change in this GL context are deleted.
        if (this.pressure != null) {
            this.divergenceTarget.delete();
            this.curlTarget.delete();
            this.pressure.read.delete();
            this.pressure.write.delete();
            this.bloomTarget.delete();
            for (RenderTarget target : this.bloomChain) {
                target.delete();
            }
            this.sunraysTarget.delete();
        }
        if (this.auxBuffer == null) {
            this.auxBuffer = DoubleBuffer.create(this.bufferWidth, this.bufferHeight);
        } else {
            this.auxBuffer = resizeBuffer(this.auxBuffer, this.bufferWidth, this.bufferHeight);
        }
        if (this.dye == null) {
            this.dye = DoubleBuffer.create(this.dyeWidth, this.dyeHeight);
        } else {
            this.dye = resizeBuffer(this.dye, this.dyeWidth, this.dyeHeight);
        }
        // Divergence, curl and both pressure targets match the dye size, since the simulation
        // passes run at the dye viewport.
        this.divergenceTarget = RenderTarget.createRaw(this.dyeWidth, this.dyeHeight);
        this.curlTarget = RenderTarget.createRaw(this.dyeWidth, this.dyeHeight);
        int w = this.dyeWidth;
        int h = this.dyeHeight;
        RenderTarget read = RenderTarget.createRaw(w, h);
        RenderTarget write = RenderTarget.createRaw(w, h);
        // Pressure is assembled by hand from two createRaw targets, with texel sizes taken from
        // the read target.
        DoubleBuffer doubleBuffer2 = new DoubleBuffer();
        doubleBuffer2.read = read;
        doubleBuffer2.write = write;
        doubleBuffer2.texelSizeX = read.texelSizeX;
        doubleBuffer2.texelSizeY = read.texelSizeY;
        doubleBuffer2.width = w;
        doubleBuffer2.height = h;
        this.pressure = doubleBuffer2;
        // The bloom base size is 64×114 for 1080×1920.
        Size bloomRes = computeResolution(64);
        this.bloomTarget = RenderTarget.create(bloomRes.width, bloomRes.height);
        this.bloomChain = new ArrayList<>();
        // Halves the bloom size up to six times and stops at the first side under 2. So 64×114
        // gives 32×57, 16×28, 8×14, 4×7 and 2×3, and then 1×1 stops the loop.
        for (int i = 0; i < 6; i++) {
            int width2 = bloomRes.width >> (i + 1);
            int height2 = bloomRes.height >> (i + 1);
            if (width2 >= 2) {
                if (height2 < 2) {
                    break;
                }
                this.bloomChain.add(RenderTarget.create(width2, height2));
            } else {
                break;
            }
        }
        // Sunrays get 256×455 for 1080×1920.
        Size sunraysRes = computeResolution(256);
        this.sunraysTarget = RenderTarget.create(sunraysRes.width, sunraysRes.height);
        RenderTarget blurTarget = RenderTarget.create(sunraysRes.width, sunraysRes.height);
        // blurTarget is not kept, so it is deleted here.
        blurTarget.delete();
        float[] screenTexel = normalizePoint(this.noiseTexture, width, height);
        Log.e("MFGLRenderer", "onSurfaceChanged done: " + width + " " + height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        Bitmap bitmap;
        Log.e("MFGLRenderer", "onSurfaceCreated");
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // A new GL context: the targets of the last one went with it, so none is resized or deleted.
        this.auxBuffer = null;
        this.dye = null;
        this.pressure = null;
        // config.splatRadius is set from intensity every time the surface is created.
        this.config.splatRadius = Settings.getInstance().intensity / 1000.0f;
        // dim lowers curl and the pressure iteration count as intensity rises. Intensity 50 gives
        // curl 25 and 11 iterations normally, or 15 and 9 in low power; reduced mode overrides
        // both.
        int dim = Settings.getInstance().intensity / 10;
        if (this.lowPowerMode) {
            this.config.curl = 20 - dim;
            this.config.blurIterations = 14 - dim;
            this.config.dissipation = 0.4f;
        } else {
            this.config.curl = 30 - dim;
            this.config.blurIterations = 16 - dim;
            this.config.dissipation = 0.8f;
        }
        if (Settings.getInstance().reducedMode) {
            this.config.curl = 12;
            this.config.blurIterations = 5;
            this.config.dissipation = 0.3f;
        }
        // Battery tuning applies only in low power, with the remote config flag check_power on and
        // reduced mode off. A level above 0 and below 30 drops to 6 iterations; 30 to 100.1
        // restores the low-power values, and any other level keeps the values above.
        if (this.lowPowerMode && FirebaseRemoteConfig.getInstance().getBoolean("check_power") && !Settings.getInstance().reducedMode) {
            float batteryLevel = LockScreenState.getInstance().batteryLevel;
            if (batteryLevel > 0.0f && batteryLevel < 30.0f) {
                this.config.blurIterations = 6;
                this.config.curl = 12;
                this.config.dissipation = 0.3f;
            } else if (batteryLevel >= 30.0f && batteryLevel <= 100.1f) {
                int val = Settings.getInstance().intensity / 10;
                this.config.blurIterations = 14 - val;
                this.config.curl = 20 - val;
                this.config.dissipation = 0.4f;
            }
        }
        // Pushes the two pointers that seeding indexes as 0 and 1; this runs on each surface
        // creation.
        this.pointers.push(new Pointer());
        this.pointers.push(new Pointer());
        // Each program id comes from JNIAdapter.gsdp with a fixed index, and every uniform
        // location is looked up by name in that program.
        this.splatProgram.programId = JNIAdapter.gsdp(0);
        this.splatProgram.uTarget = GLES30.glGetUniformLocation(this.splatProgram.programId, "uTarget");
        this.splatProgram.aspectRatio = GLES30.glGetUniformLocation(this.splatProgram.programId, "aspectRatio");
        this.splatProgram.point = GLES30.glGetUniformLocation(this.splatProgram.programId, "point");
        this.splatProgram.color = GLES30.glGetUniformLocation(this.splatProgram.programId, "color");
        this.splatProgram.radius = GLES30.glGetUniformLocation(this.splatProgram.programId, "radius");
        this.curlProgram.programId = JNIAdapter.gsdp(1);
        this.curlProgram.texelSize = GLES30.glGetUniformLocation(this.curlProgram.programId, "texelSize");
        this.curlProgram.uVelocity = GLES30.glGetUniformLocation(this.curlProgram.programId, "uVelocity");
        vorticityProgram.programId = JNIAdapter.gsdp(2);
        vorticityProgram.texelSize = GLES30.glGetUniformLocation(vorticityProgram.programId, "texelSize");
        vorticityProgram.uVelocity = GLES30.glGetUniformLocation(vorticityProgram.programId, "uVelocity");
        vorticityProgram.uCurl = GLES30.glGetUniformLocation(vorticityProgram.programId, "uCurl");
        vorticityProgram.curl = GLES30.glGetUniformLocation(vorticityProgram.programId, "curl");
        vorticityProgram.dt = GLES30.glGetUniformLocation(vorticityProgram.programId, "dt");
        this.divergenceProgram.programId = JNIAdapter.gsdp(3);
        this.divergenceProgram.texelSize = GLES30.glGetUniformLocation(this.divergenceProgram.programId, "texelSize");
        this.divergenceProgram.uVelocity = GLES30.glGetUniformLocation(this.divergenceProgram.programId, "uVelocity");
        this.clearProgram.programId = JNIAdapter.gsdp(4);
        this.clearProgram.uTexture = GLES30.glGetUniformLocation(this.clearProgram.programId, "uTexture");
        this.clearProgram.value = GLES30.glGetUniformLocation(this.clearProgram.programId, "value");
        this.pressureProgram.programId = JNIAdapter.gsdp(5);
        this.pressureProgram.texelSize = GLES30.glGetUniformLocation(this.pressureProgram.programId, "texelSize");
        this.pressureProgram.uDivergence = GLES30.glGetUniformLocation(this.pressureProgram.programId, "uDivergence");
        this.pressureProgram.uPressure = GLES30.glGetUniformLocation(this.pressureProgram.programId, "uPressure");
        this.gradientSubtractProgram.programId = JNIAdapter.gsdp(6);
        this.gradientSubtractProgram.texelSize = GLES30.glGetUniformLocation(this.gradientSubtractProgram.programId, "texelSize");
        this.gradientSubtractProgram.uPressure = GLES30.glGetUniformLocation(this.gradientSubtractProgram.programId, "uPressure");
        this.gradientSubtractProgram.uVelocity = GLES30.glGetUniformLocation(this.gradientSubtractProgram.programId, "uVelocity");
        this.dyeAdvectionProgram.programId = JNIAdapter.gsdp(7);
        this.dyeAdvectionProgram.texelSize = GLES30.glGetUniformLocation(this.dyeAdvectionProgram.programId, "texelSize");
        this.dyeAdvectionProgram.dyeTexelSize = GLES30.glGetUniformLocation(this.dyeAdvectionProgram.programId, "dyeTexelSize");
        this.dyeAdvectionProgram.uVelocity = GLES30.glGetUniformLocation(this.dyeAdvectionProgram.programId, "uVelocity");
        this.dyeAdvectionProgram.uSource = GLES30.glGetUniformLocation(this.dyeAdvectionProgram.programId, "uSource");
        this.dyeAdvectionProgram.dt = GLES30.glGetUniformLocation(this.dyeAdvectionProgram.programId, "dt");
        this.dyeAdvectionProgram.dissipation = GLES30.glGetUniformLocation(this.dyeAdvectionProgram.programId, "dissipation");
        this.bloomPrefilterProgram.programId = JNIAdapter.gsdp(8);
        this.bloomPrefilterProgram.curve = GLES30.glGetUniformLocation(this.bloomPrefilterProgram.programId, "curve");
        this.bloomPrefilterProgram.threshold = GLES30.glGetUniformLocation(this.bloomPrefilterProgram.programId, "threshold");
        this.bloomPrefilterProgram.uTexture = GLES30.glGetUniformLocation(this.bloomPrefilterProgram.programId, "uTexture");
        this.bloomBlurProgram.programId = JNIAdapter.gsdp(9);
        this.bloomBlurProgram.texelSize = GLES30.glGetUniformLocation(this.bloomBlurProgram.programId, "texelSize");
        this.bloomBlurProgram.uTexture = GLES30.glGetUniformLocation(this.bloomBlurProgram.programId, "uTexture");
        this.bloomFinalProgram.programId = JNIAdapter.gsdp(10);
        this.bloomFinalProgram.texelSize = GLES30.glGetUniformLocation(this.bloomFinalProgram.programId, "texelSize");
        this.bloomFinalProgram.uTexture = GLES30.glGetUniformLocation(this.bloomFinalProgram.programId, "uTexture");
        this.bloomFinalProgram.intensity = GLES30.glGetUniformLocation(this.bloomFinalProgram.programId, "intensity");
        colorProgram.programId = JNIAdapter.gsdp(11);
        colorProgram.color = GLES30.glGetUniformLocation(colorProgram.programId, "color");
        this.cursorProgram.programId = JNIAdapter.gsdp(12);
        this.cursorProgram.aspectRatio = GLES30.glGetUniformLocation(this.cursorProgram.programId, "aspectRatio");
        TextureInfo texture = null;
        // A missing or unreadable asset leaves bitmap null, so no texture is made and noiseTexture
        // stays null.
        try {
            InputStream noise = this.context.getResources().getAssets().open("texture/noise2.png");
            bitmap = BitmapFactory.decodeStream(noise);
            noise.close();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        int[] textures = new int[1];
        // The upload happens only for a decoded, unrecycled bitmap. Its size is recorded so
        // normalizePoint can compute the dither tiling.
        if (!(bitmap == null || bitmap.isRecycled())) {
            GLES30.glGenTextures(1, textures, 0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
            // Repeat wrapping lets the dither noise tile across the screen.
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT);
            // GLUtils.texImage2D takes the format and type from the bitmap itself.
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
            texture = new TextureInfo();
            texture.id = textures[0];
            texture.height = bitmap.getHeight();
            texture.width = bitmap.getWidth();
        }
        this.noiseTexture = texture;
        this.copyProgram.programId = JNIAdapter.gsdp(17);
        this.copyProgram.uTexture = GLES30.glGetUniformLocation(this.copyProgram.programId, "uTexture");
        this.sunraysProgram.programId = JNIAdapter.gsdp(18);
        this.sunraysProgram.weight = GLES30.glGetUniformLocation(this.sunraysProgram.programId, "weight");
        this.sunraysProgram.uTexture = GLES30.glGetUniformLocation(this.sunraysProgram.programId, "uTexture");
        this.blurProgram.programId = JNIAdapter.gsdp(19);
        this.blurProgram.uTexture = GLES30.glGetUniformLocation(this.blurProgram.programId, "uTexture");
        this.blurProgram.texelSize = GLES30.glGetUniformLocation(this.blurProgram.programId, "texelSize");
        this.displayProgram.programId = JNIAdapter.gsdp(20);
        this.displayProgram.uTexture = GLES30.glGetUniformLocation(this.displayProgram.programId, "uTexture");
        this.displayProgram.texelSize = GLES30.glGetUniformLocation(this.displayProgram.programId, "texelSize");
        this.displayProgram.uBloom = GLES30.glGetUniformLocation(this.displayProgram.programId, "uBloom");
        this.displayProgram.uDithering = GLES30.glGetUniformLocation(this.displayProgram.programId, "uDithering");
        this.displayProgram.ditherScale = GLES30.glGetUniformLocation(this.displayProgram.programId, "ditherScale");
        this.displayProgram.uSunrays = GLES30.glGetUniformLocation(this.displayProgram.programId, "uSunrays");
        this.passthroughProgram.programId = JNIAdapter.gsdp(21);
        this.passthroughProgram.uTexture = GLES30.glGetUniformLocation(this.passthroughProgram.programId, "uTexture");
        // splatRadius and splatJitter scale with the system display width against 1440. Width 1080
        // gives a ratio of 0.75, a radius of 15 and a jitter of 26.67.
        float displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        this.splatRadius = (int) (20.0f * (displayWidth / 1440.0f));
        this.splatJitter = 20.0f / (displayWidth / 1440.0f);
        this.qualityTier = Settings.getInstance().qualityTier;
        // Tiers 1 and 2 enlarge the step by 1.3, so 15 becomes 19.
        if (this.qualityTier == 1 || this.qualityTier == 2) {
            this.splatRadius = (int) (this.splatRadius * 1.3f);
        }
        this.autoColorChange = Settings.getInstance().autoColorChange;
    }

    /**
     * Texture id and pixel size of the loaded noise texture.
     */
    public class TextureInfo {
        public int id;
        public int width;
        public int height;
    }

    /**
     * One touch, seeding or drifting splat: x and y are screen pixels, dx and dy the velocity that
     * splat passes, and moved the flag onDrawFrame consumes.
     */
    public class Pointer {
        /**
         * Step size used only by drifting splats.
         */
        public float radius;
        /**
         * -1 matches no MotionEvent pointer id, since those are never negative, until a touch
         * assigns one.
         */
        public int pointerId = -1;
        public float x = 0.0f;
        public float y = 0.0f;
        public float dx = 0.0f;
        public float dy = 0.0f;
        public boolean down = false;
        public boolean moved = false;
        /**
         * Default color, kept until seeding, a touch or an auto color change replaces it.
         */
        public RgbColor color = new RgbColor(30.0f, 0.0f, 300.0f);
    }

    /**
     * Mutable color; randomDarkColor and randomColor scale its channels in place.
     */
    public class RgbColor {
        public float red;
        public float green;
        public float blue;

        public RgbColor(float red, float green, float blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    /**
     * Width and height pair returned by computeResolution.
     */
    public class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
