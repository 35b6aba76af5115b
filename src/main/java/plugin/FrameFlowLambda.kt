package plugin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.conflate

class FrameFlowLambda(private val host: PluginHost) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait for the host to finish starting before collecting its updates
        host.startup.job.join()
        // Conflation drops intermediate updates, so a slow collector sees only the latest state.
        host.state().updates.conflate().collect(ProducerBlock(0, host))
    }
}
