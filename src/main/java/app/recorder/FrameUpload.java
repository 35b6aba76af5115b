/*
 * Queued GL task that copies a width by height grayscale frame into the renderer's first texture,
 * one byte per pixel. The frame must hold at least width times height bytes. With unpack alignment
 * 1, a 3-pixel row is read as 3 bytes instead of being padded to 4.
 */
package app.recorder;

import android.opengl.GLES20;

import tasks.GlTask;

/** Uploads one gray frame into texture 0 as GL_LUMINANCE, one byte a pixel, on the GL thread. */
public final class FrameUpload implements GlTask {
    public final GrayscaleRenderer renderer;
    public final byte[] frame;
    public final int width;
    public final int height;

    public FrameUpload(GrayscaleRenderer renderer, byte[] frame, int width, int height) {
        this.renderer = renderer;
        this.frame = frame;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Rows of one byte a pixel need not be 4-byte aligned.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GrayscaleRenderer.uploadTexture(this.width, this.height, GLES20.GL_LUMINANCE, this.renderer.textureIds[0], this.frame);
    }
}
