/*
 * Checks that deleting states older than a day limit stays within one device: a 40-day-old phone
 * state goes, while a 2-day-old phone state and a 40-day-old watch state stay.
 */
package app.battery

import android.app.Application
import app.battery.repository.BatteryStateRepository
import battery.BatteryState
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BatteryStateRetentionTest {

    @After
    fun closeDatabase() = resetMainDatabase()

    @Test
    fun deleteOldStatesRemovesOnlyThatDevicesStatesOlderThanTheLimit() {
        val repository = BatteryStateRepository(MainDatabase.getDatabase(RuntimeEnvironment.getApplication()).batteryLogDao)
        // One day is 24 × 60 × 60_000 = 86_400_000 ms, and the L makes the product with ageDays a
        // Long; 40 days is 3_456_000_000 ms, past the Int range.
        val day = 24 * 60 * 60_000L
        val now = System.currentTimeMillis()
        fun state(id: String, device: String, ageDays: Int) =
            BatteryState(id, device, now - ageDays * day, 50, 30f, 3900, 2, false, false, null)
        repository.insertStates(
            listOf(state("new", "phone", 2), state("old", "phone", 40), state("watch-old", "watch", 40))
        ).subscribeOn(Schedulers.io()).blockingAwait()

        // With a 30-day limit, the 40-day-old states are past it and the 2-day-old state is not.
        repository.deleteOldStates("phone", 30).subscribeOn(Schedulers.io()).blockingAwait()

        // Since 0 covers every timestamp used here, every state left for the device is listed.
        assertEquals(listOf("new"), repository.getStatesSince("phone", 0).subscribeOn(Schedulers.io()).blockingGet().states.map { it.id })
        assertEquals(listOf("watch-old"), repository.getStatesSince("watch", 0).subscribeOn(Schedulers.io()).blockingGet().states.map { it.id })
    }
}
