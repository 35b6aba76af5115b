/*
 * Checks that a collector launched with FrameFlowLambda ignores values published before
 * host.start() and afterwards keeps only the newest of quick publishes, which ReadyContinuation
 * also returns.
 */
package plugin

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameFlowTest {
    @Test
    fun collectsNothingBeforeStartupThenOnlyTheLatestUpdate() = runBlocking {
        val host = PluginHost()
        val collector = launch(block = FrameFlowLambda(host))
        host.publish("early")
        // Three yields give the collector a chance to run before the check.
        repeat(3) { yield() }
        assertNull(host.next())
        host.start()
        host.publish(1)
        host.publish(2)
        host.publish(3)
        repeat(3) { yield() }
        assertEquals(3, host.next())
        assertEquals(3, ReadyContinuation(host).invoke())
        collector.cancel()
    }
}
