/*
 * Writes four battery states and expects the phone's one-day log to hold only the two recent phone
 * states, in order. Also holds helpers the other tests here share: one runs a block on another
 * thread and waits, the other resets the database singleton.
 */
package app.battery

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.battery.repository.BatteryStateRepository
import battery.BatteryState
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BatteryStateRepositoryTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() = resetMainDatabase()

    @Test
    fun statesWrittenComeBackAsTheDaysLogOfTheirDevice() {
        val repository = BatteryStateRepository(MainDatabase.getDatabase(context).batteryLogDao)
        val now = System.currentTimeMillis()
        fun state(id: String, device: String, ageMinutes: Long, level: Int) =
            BatteryState(id, device, now - ageMinutes * 60_000, level, 31.5f, 3900, 2, level < 60, level < 60, null)

        // State c is three days old and d belongs to the watch, so neither may appear in the
        // phone's one-day log.
        repository.insertStates(listOf(state("a", "phone", 120, 80), state("b", "phone", 60, 75)))
            .andThen(repository.insert(state("c", "phone", 3 * 24 * 60, 99)))
            .andThen(repository.insert(state("d", "watch", 30, 50)))
            .subscribeOn(Schedulers.io()).blockingAwait()

        val log = repository.getStatesForDays("phone", 1).subscribeOn(Schedulers.io()).blockingGet()

        // The expected order a, b is both the insert order and oldest first.
        assertEquals(listOf("a", "b"), log.states.map { it.id })
        assertEquals(listOf(80, 75), log.states.map { it.level })
        assertEquals(31.5f, log.states[1].temperature)
    }
}

/**
 * Runs the block on a new single thread and blocks for its result, for calls that must not run on
 * the test's main thread; a thrown exception comes back wrapped in ExecutionException.
 */
fun <T> offMainThread(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

fun resetMainDatabase() {
    // Reaches MainDatabase's private static instance field by reflection, closes the instance it
    // holds and clears the field.
    val field = MainDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as MainDatabase?)?.close()
    field.set(null, null)
}
