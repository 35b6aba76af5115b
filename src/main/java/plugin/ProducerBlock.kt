/*
 * Flow collector whose emit stores each value as the host's latest, which host.next() returns.
 */
package plugin

import kotlinx.coroutines.flow.FlowCollector

/** Collects the host's state updates and hands each one to the host. */
class ProducerBlock(val kind: Int, private val host: PluginHost) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        host.accept(value)
    }
}
