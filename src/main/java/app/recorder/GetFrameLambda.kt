/*
 * Reads a frame on the IO dispatcher and replies with its bytes, or null when no renderer is
 * given, as success. Any exception is reported as a GET_FRAME_ERROR reply.
 */
package app.recorder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import results.CallResult

class GetFrameLambda(
    private val result: CallResult,
    private val renderer: GlRenderer?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val bytes = withContext(Dispatchers.IO, ReadFrameLambda(renderer))
            result.sendSuccess(bytes)
        } catch (e: Exception) {
            result.sendError("GET_FRAME_ERROR", e.message, null)
        }
    }
}
