/*
 * GL task that uploads the gradient as a texture one row high and data.length/4 pixels wide. It
 * expects RGBA bytes, four per pixel, and runs while the context is current.
 */
package app.recorder;

import android.opengl.GLES20;

import tasks.GlTask;

/** Uploads the gradient into texture 1 as one RGBA row, on the GL thread. */
public final class TextureLoadTask implements GlTask {
    public final GrayscaleRenderer renderer;
    public final byte[] data;

    public TextureLoadTask(GrayscaleRenderer renderer, byte[] data) {
        this.renderer = renderer;
        this.data = data;
    }

    @Override
    public void run() {
        GrayscaleRenderer.uploadTexture(this.data.length / 4, 1, GLES20.GL_RGBA, this.renderer.textureIds[1], this.data);
    }
}
