package M3

import kotlinx.coroutines.Job

/** Stand-in for a coroutine job under R8's short names: S() suspends until complete() has run. */
class l_2 {
    private val job = Job()

    fun complete() {
        job.complete()
    }

    suspend fun S() {
        job.join()
    }
}
