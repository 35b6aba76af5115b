package io.flutter.embedding.engine.renderer;

import android.view.Surface;

/** Stand-in for the Flutter surface producer: a surface-texture entry drawn through one Surface. */
public final class SurfaceProducer extends g_2 {
    private Surface surface;

    SurfaceProducer(long id) {
        super(id);
    }

    public long id() {
        return a;
    }

    public void setSize(int width, int height) {
        b.surfaceTexture().setDefaultBufferSize(width, height);
    }

    public synchronized Surface getSurface() {
        if (surface == null) {
            surface = new Surface(b.surfaceTexture());
        }
        return surface;
    }

    @Override
    public synchronized void release() {
        if (surface != null) {
            surface.release();
        }
        super.release();
    }
}
