/*
 * Runs the preview render loop on its own thread. It sets up EGL for the surface, prepares the
 * GlRenderer's GrayscaleRenderer for the given size, then draws and presents frames at up to 30
 * per second while running stays true. On each exit path, EGL and the surface are released and
 * running is cleared.
 */
package app.recorder;

import android.opengl.EGL14;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RenderLoopTask implements Runnable {
    public final GlRenderer recorder;
    public final Surface surface;
    public final int width;
    public final int height;

    public RenderLoopTask(GlRenderer recorder, Surface surface, int width, int height) {
        this.recorder = recorder;
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        GlRenderer recorder = this.recorder;
        AtomicBoolean running = recorder.running;
        Surface surface = this.surface;
        int width = this.width;
        int height = this.height;

        boolean surfaceCreated;
        label66: {
            try {
                surfaceCreated = recorder.initEgl(surface);
            } catch (Throwable e) {
                recorder.releaseEgl();
                recorder.releaseSurface();
                running.set(false);
                return;
            }

            GrayscaleRenderer grayscaleRenderer = recorder.renderer;

            try {
                // If initEgl returns false, drawing is skipped and control jumps to the shared
                // cleanup after the block.
                if (!surfaceCreated) {
                    running.set(false);
                    break label66;
                }

                grayscaleRenderer.setupSurface(width, height);
                long TARGET_FPS = 30L;
                // 33,333,333 ns per frame. If 10 ms have passed, the loop sleeps 23 ms and checks
                // again. A remainder under 1 ms gives a zero sleep, so the loop spins until the
                // frame time is reached.
                long FRAME_TIME_NS = 1000000000L / TARGET_FPS;
                long lastFrameTime = System.nanoTime();


                while (running.get()) {
                    long currentTime = System.nanoTime();
                    long elapsedTimeNs = currentTime - lastFrameTime;
                    if (elapsedTimeNs < FRAME_TIME_NS) {
                        long remainingTimeNs = FRAME_TIME_NS - elapsedTimeNs;
                        long remainingTimeMs = remainingTimeNs / 1000000L;
                        if (remainingTimeMs > 0L) {
                            Thread.sleep(remainingTimeMs);
                        }
                        continue;
                    }

                    // The next frame's time budget counts from the start of this draw.
                    lastFrameTime = System.nanoTime();
                    grayscaleRenderer.drawFrame();
                    EGL14.eglSwapBuffers(recorder.eglDisplay, recorder.eglSurface);
                }
            } catch (Throwable e) {
                // Any error ends the loop; the cleanup below still runs, and getFrame then fails
                e.printStackTrace();
            }
        }

        recorder.releaseEgl();
        recorder.releaseSurface();
        running.set(false);

    }
}
