package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

/** Stand-in for the Flutter surface-texture entry: a its id, b the holder of its SurfaceTexture. */
public class g_2 {
    public final long a;
    public final Holder b;

    g_2(long id) {
        this.a = id;
        this.b = new Holder(new SurfaceTexture(false));
    }

    public void release() {
        b.surfaceTexture().release();
    }

    public static final class Holder {
        private final SurfaceTexture texture;

        Holder(SurfaceTexture texture) {
            this.texture = texture;
        }

        public SurfaceTexture surfaceTexture() {
            return texture;
        }
    }
}
