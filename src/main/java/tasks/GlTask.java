/*
 * Single-method task type that GL work such as FrameUpload is queued as.
 */
package tasks;

/** Work handed to the GL thread; GrayscaleRenderer.drawFrame runs it with the context current. */
public interface GlTask {
    void run();
}
