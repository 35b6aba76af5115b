package io.flutter.embedding.engine.renderer;

/**
 * Stand-in for the Flutter texture registry, on real SurfaceTextures: createSurfaceProducer makes a
 * surface producer, createSurfaceTexture a surface-texture entry. Ids count up from 1 across both.
 */
public final class TextureRegistry {
    private long nextId = 1;

    public synchronized SurfaceProducer createSurfaceProducer() {
        return new SurfaceProducer(nextId++);
    }

    public synchronized SurfaceTextureEntry createSurfaceTexture() {
        return new SurfaceTextureEntry(nextId++);
    }
}
