package io.flutter.embedding.engine.renderer;

import android.view.Surface;

/** Stand-in for the Flutter surface producer: a surface-texture entry drawn through one Surface. */
public final class SurfaceProducer extends SurfaceTextureEntry {
    private Surface surface;

    SurfaceProducer(long id) {
        super(id);
    }

    public void setSize(int width, int height) {
        surfaceTexture().setDefaultBufferSize(width, height);
    }

    public synchronized Surface getSurface() {
        if (surface == null) {
            surface = new Surface(surfaceTexture());
        }
        return surface;
    }

    /**
     * Only frees the Surface and texture, while Flutter's release also unregisters the texture
     * from the engine.
     */
    @Override
    public synchronized void release() {
        if (surface != null) {
            surface.release();
        }
        super.release();
    }
}
