package app.recorder

import java.nio.Buffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ReadFrameLambda(private val renderer: GlRenderer?) : suspend (CoroutineScope) -> ByteArray? {
    override suspend fun invoke(scope: CoroutineScope): ByteArray? {
        // Without a renderer no frame is requested and the caller receives null.
        val r = renderer ?: return null
        val frames = r.renderer
        // Ask the render thread for a frame and wait until it has been captured. A render loop that
        // has ended captures nothing, so the wait then fails.
        frames.captureRequested = true
        while (!frames.captured) {
            check(r.running.get() || frames.captured) { "The render loop is not running" }
            delay(1)
        }
        frames.captureRequested = false
        // The duplicate has its own position, so rewinding and reading leave the shared buffer's
        // position untouched.
        val buffer = frames.pixelBuffer.duplicate()
        frames.captured = false
        (buffer as Buffer).rewind()
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return bytes
    }
}
