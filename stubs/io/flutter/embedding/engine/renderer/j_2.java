package io.flutter.embedding.engine.renderer;

/**
 * Stand-in for the Flutter texture registry, on real SurfaceTextures: d makes a surface producer,
 * createSurfaceTexture a surface-texture entry. Ids count up from 1 across both kinds.
 */
public final class j_2 {
    private long nextId = 1;

    public synchronized SurfaceProducer d(int type) {
        return new SurfaceProducer(nextId++);
    }

    public synchronized g_2 createSurfaceTexture() {
        return new g_2(nextId++);
    }
}
