package app.recorder

import M2.g_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFrameLambda(
    private val result: g_2,
    private val renderer: GlRenderer?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Capture runs on the IO dispatcher; any exception is reported as GET_FRAME_ERROR instead
        // of propagating.
        try {
            val bytes = withContext(Dispatchers.IO, ReadFrameLambda(renderer))
            result.c(bytes)
        } catch (e: Exception) {
            result.a("GET_FRAME_ERROR", e.message, null)
        }
    }
}
