package plugin

import M3.l_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Hosts a plugin's state: its startup job completes once start() has run, state().updates is the
 * flow of published states, and next() gives the latest update that a ProducerBlock handed back.
 */
class PluginHost : FrameSource {
    class Startup(val job: l_2)

    class State(val updates: Flow<Any?>)

    val startup = Startup(l_2())
    private val updates = MutableStateFlow<Any?>(null)
    @Volatile
    private var latest: Any? = null

    fun start() {
        startup.job.complete()
    }

    fun publish(value: Any?) {
        updates.value = value
    }

    fun state() = State(updates)

    fun accept(value: Any?) {
        latest = value
    }

    override fun next(): Any? = latest
}
