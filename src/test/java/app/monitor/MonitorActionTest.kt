/*
 * Drives one run of MonitorAction end to end. A sticky battery broadcast is read and turned into a
 * log row, which is written through the database and then read back through the repository. The
 * kit supplies the wiring, and the local node id decides whose row it is. IO-scheduled work is
 * forced onto the calling thread, so the row is written before the read.
 */
package app.monitor

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import app.battery.offMainThread
import app.battery.repository.BatteryStateRepository
import app.battery.resetMainDatabase
import app.battery3.BatteryStateReader
import ion3.DurationFormatter
import io.reactivex.rxjava3.plugins.RxJavaPlugins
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
class MonitorActionTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        // Removes the IO scheduler handler set in the test, so later tests get the normal io()
        // scheduler again.
        RxJavaPlugins.reset()
        resetMainDatabase()
    }

    @Test
    fun theStickyBatteryIntentBecomesABatteryLogRowOfThisPhone() {
        // Sticky, so a reader that registers for ACTION_BATTERY_CHANGED afterwards still receives
        // this intent. Temperature is in tenths of a degree: 312 becomes the 31.2 asserted below.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        // Trampoline makes work scheduled on io() run at once on the subscribing thread instead of
        // on a pool.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val kit = MonitorKit(context)
        // The read below asks for this id, so the row must be filed under it.
        kit.prefs.localNodeId = "phone1"
        val repository = BatteryStateRepository(MainDatabase.getDatabase(context).batteryLogDao)
        val action = MonitorAction(
            kit.analytics, kit.paths, kit.sender, kit.notifications, kit.notifier, repository,
            BatteryStateReader(context, kit.analytics, kit.prefs), kit.alertState, kit.store, kit.prefs,
            DurationFormatter(context), kit.billing, kit.cloud, kit.info
        )

        offMainThread { action.runAction() }

        val log = offMainThread { repository.getStatesForDays("phone1", 1).blockingGet() }
        assertEquals(listOf(57), log.states.map { it.level })
        assertEquals(31.2f, log.states[0].temperature, 0.01f)
    }
}
