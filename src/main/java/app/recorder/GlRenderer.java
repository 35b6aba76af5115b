/*
 * Runs one texture's drawing pipeline. The setters write straight into the GrayscaleRenderer, and
 * gradient uploads are queued as GL tasks. The render and record threads are kept so that release
 * can stop them. initEgl must run on the render thread before drawing, and releaseEgl must run on
 * that same thread afterwards. release stops any recording first, then ends the render loop and
 * waits for it.
 */
package app.recorder;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

import encoder.EncoderState;
import kotlin.jvm.internal.Intrinsics;

/**
 * One texture's renderer: the GrayscaleRenderer that draws, the EGL context and window surface
 * that the render thread draws into, and the recording that VideoEncoderTask runs. Java callers
 * read its fields directly.
 */
public final class GlRenderer {
    public final GrayscaleRenderer renderer = new GrayscaleRenderer();
    /**
     * Set from construction until release. RenderLoopTask draws while it is set and clears it when
     * the loop ends.
     */
    public final AtomicBoolean running = new AtomicBoolean(true);
    public final AtomicBoolean started = new AtomicBoolean(false);
    public Surface surface;
    public Thread renderThread;
    public Thread recordThread;
    /**
     * stopRecording clears this before joining the record thread; being volatile, a loop on
     * another thread sees the change without a lock.
     */
    public volatile boolean recording;
    /**
     * stopRecording takes this and clears it, then frees the codec, muxer and input surface it
     * holds.
     */
    public volatile EncoderState encoderState;
    /**
     * The three EGL handles start at the NO_ values, and releaseEgl compares against those values
     * to decide what to destroy.
     */
    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private final Context context;

    public GlRenderer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Makes an OpenGL ES 2 context with 8-bit RGBA current on a window surface over surface, and
     * says whether every step succeeded.
     */
    public boolean initEgl(Surface surface) {
        this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (Intrinsics.areEqual(this.eglDisplay, EGL14.EGL_NO_DISPLAY)) {
            return false;
        }
        // eglInitialize writes the major version at index 0 and the minor version at index 1 of
        // this one array.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(this.eglDisplay, version, 0, version, 1)) {
            return false;
        }
        int[] configAttribs = new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config; configs[0] stays null when none matches.
        if (!EGL14.eglChooseConfig(this.eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                || configs[0] == null) {
            return false;
        }
        int[] contextAttribs = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Any false return from here on leaves the handles made so far in the fields, for
        // releaseEgl to destroy.
        this.eglContext = EGL14.eglCreateContext(this.eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (Intrinsics.areEqual(this.eglContext, EGL14.EGL_NO_CONTEXT)) {
            return false;
        }
        // Backed by the parameter, not by the surface field.
        this.eglSurface = EGL14.eglCreateWindowSurface(this.eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        if (Intrinsics.areEqual(this.eglSurface, EGL14.EGL_NO_SURFACE)) {
            return false;
        }
        // Binds the context to the calling thread, so this must run on the thread that will draw.
        return EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
    }

    public void releaseEgl() {
        if (!Intrinsics.areEqual(this.eglDisplay, EGL14.EGL_NO_DISPLAY)) {
            EGL14.eglMakeCurrent(this.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (!Intrinsics.areEqual(this.eglSurface, EGL14.EGL_NO_SURFACE)) {
                EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
            }
            if (!Intrinsics.areEqual(this.eglContext, EGL14.EGL_NO_CONTEXT)) {
                EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
            }
            // eglReleaseThread acts on the calling thread, so releaseEgl belongs on the thread
            // that made the context current.
            EGL14.eglReleaseThread();
        }
        // The reset makes a second call do no EGL work and lets initEgl run again.
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    public void releaseSurface() {
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
    }

    /** Keeps the RGBA gradient as imageData and queues its upload into texture 1. */
    public void setGradient(byte[] gradient) {
        // The bytes are also kept here; TextureLoadTask makes the texture length/4 pixels wide, so
        // 1024 bytes give 256 by 1.
        this.renderer.imageData = gradient;
        TextureLoadTask loadTask = new TextureLoadTask(this.renderer, gradient);
        // The queue is locked on itself while offering, so code that drains it from another thread
        // must lock the same object.
        synchronized (this.renderer.taskQueues[1]) {
            this.renderer.taskQueues[1].offer(loadTask);
        }
    }

    /** false keeps the default, no flip; true mirrors the horizontal axis. */
    public void setIsFlipHorizontal(boolean flip) {
        // true stores 1.0f and false stores -1.0f.
        this.renderer.flipHorizontal = flip ? 1.0f : -1.0f;
    }

    /** false keeps the default, no flip; true mirrors the vertical axis. */
    public void setIsFlipVertical(boolean flip) {
        // true stores -1.0f and false stores 1.0f.
        this.renderer.flipVertical = flip ? -1.0f : 1.0f;
    }

    /** Takes degrees; the renderer keeps radians. */
    public void setAngle(double degrees) {
        // Example: 90 degrees becomes about 1.5708 radians, narrowed to float.
        this.renderer.angle = (float) Math.toRadians(degrees);
    }

    public void setScale(double scale) {
        this.renderer.scale = (float) scale;
    }

    public void setBrightness(double brightness) {
        this.renderer.brightness = (float) brightness;
    }

    public void setContrast(double contrast) {
        this.renderer.contrast = (float) contrast;
    }

    /**
     * Ends the encoder loop, waits for its thread, then stops and releases the codec, the muxer
     * (stopped only if it started) and the encoder's input surface.
     */
    public void stopRecording() {
        // Cleared before the join, because the record thread has to see it to finish; otherwise
        // join would keep waiting.
        this.recording = false;
        join(this.recordThread);
        this.recordThread = null;
        // The state is taken and the field nulled before anything is freed, so a second call
        // returns at the null check.
        EncoderState state = this.encoderState;
        this.encoderState = null;
        if (state == null) {
            return;
        }
        if (state.codec != null) {
            // The record thread has already ended, so nothing is using the codec while it is
            // stopped and released.
            state.codec.stop();
            state.codec.release();
        }
        if (state.muxer != null) {
            // MediaMuxer.stop throws IllegalStateException on a muxer that never started, hence
            // the flag.
            if (state.muxerStarted) {
                state.muxer.stop();
            }
            state.muxer.release();
        }
        if (state.inputSurface != null) {
            state.inputSurface.release();
        }
    }

    /** Stops any recording and the render loop, and waits for the render thread to end. */
    public void release() {
        stopRecording();
        // The render loop ends at its next check of running, and the join below waits for that.
        this.running.set(false);
        join(this.renderThread);
    }

    /**
     * Waits for the thread to end; null means no thread was started. On interrupt it stops waiting
     * and restores the interrupt flag, so the caller may go on while the thread still runs.
     */
    private static void join(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
