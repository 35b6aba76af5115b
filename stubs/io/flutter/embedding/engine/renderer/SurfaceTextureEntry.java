package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

/** Stand-in for the Flutter surface-texture entry: its id and its SurfaceTexture. */
public class SurfaceTextureEntry {
    private final long id;
    private final SurfaceTexture texture;

    SurfaceTextureEntry(long id) {
        this.id = id;
        this.texture = new SurfaceTexture(false);
    }

    public long id() {
        return id;
    }

    public SurfaceTexture surfaceTexture() {
        return texture;
    }

    public void release() {
        texture.release();
    }
}
