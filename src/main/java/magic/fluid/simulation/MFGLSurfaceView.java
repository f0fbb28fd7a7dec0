/*
 * Builds an OpenGL ES 3 surface drawn by a full-power FluidRenderer and forwards every touch to
 * it. While attached, it listens on the default EventBus, so a ResumeEvent resets the renderer.
 */
package magic.fluid.simulation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.opengl.GLSurfaceView;

import events.ResumeEvent;

import fluid.render.FluidRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** The fluid's view: an OpenGL ES 3 surface drawn by a FluidRenderer, which gets every touch. */
public class MFGLSurfaceView extends GLSurfaceView {
    public FluidRenderer renderer;
    public OnTouchUpDownListener onTouchUpDownListener;

    public interface OnTouchUpDownListener {
    }

    public MFGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version must be set before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(3);
        // false gives the full-power settings; true, as the tests show, gives the low-power ones.
        renderer = new FluidRenderer(context, false);
        setRenderer(renderer);
    }

    public void setOnTouchUpDownListener(OnTouchUpDownListener listener) {
        onTouchUpDownListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        renderer.onTouchEvent(event);
        // Returning true claims the gesture, so the MOVE and UP events that follow a DOWN keep
        // arriving.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /** A resume of the main screen replays the opening animation. */
    @Subscribe
    public void onResumeEvent(ResumeEvent event) {
        renderer.reset();
    }
}
