/*
 * Connects publishers and readers through one state flow. publish sets a StateFlow that starts at
 * null, and a ProducerBlock collecting it passes each value back through accept. next() then
 * returns the last accepted value. The startup job completes once, on start.
 */
package plugin

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Hosts a plugin's state: its startup job completes once start() has run, state().updates is the
 * flow of published states, and next() gives the latest update that a ProducerBlock handed back.
 */
class PluginHost : FrameSource {
    class Startup(val job: CompletableJob)

    class State(val updates: Flow<Any?>)

    val startup = Startup(Job())
    /**
     * A StateFlow keeps only its newest value and skips a value equal to the current one, so
     * collectors may miss rapid updates.
     */
    private val updates = MutableStateFlow<Any?>(null)
    /**
     * Volatile, so next() on another thread sees the most recent accept.
     */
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
