/*
 * Wraps a frame source so that invoking it returns the source's next value.
 */
package plugin

class ReadyContinuation(private val source: FrameSource) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return source.next()
    }
}
