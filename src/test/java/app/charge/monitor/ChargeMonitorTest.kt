/*
 * Drives ChargeMonitor with sticky battery-changed broadcasts and checks that a run of rising
 * readings while plugged in yields exactly one charge-forecast alert. MonitorKit supplies the
 * shared prefs, store, notifier and the other collaborators, and it records alerts in kit.alerts.
 * The local node id is set first, and that node's config turns forecasts on and clears the level
 * alerts, so the forecast is the only alert the test can expect. Order matters: level 40 is posted
 * before onStart, then power is connected, then the levels 41 to 43 follow.
 */
package app.charge.monitor

import alert.chime.ChimePlayer
import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import app.battery3.BatteryStateReader
import app.monitor.MonitorKit
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChargeMonitorTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Posts a sticky reading at the given level, charging on AC, and runs the main looper so
     * receivers handle it before the call returns.
     */
    private fun charging(level: Int) {
        // The 2 ms pause keeps successive readings at least that far apart in wall-clock time.
        Thread.sleep(2)
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun risingChargeReadingsGiveOneChargeForecast() {
        val kit = MonitorKit(context)
        kit.prefs.localNodeId = "phone1"
        kit.store.updateConfig("phone1") {
            it.notifyChargeForecasts = true
            it.notifyAtChargeLevels = emptySet()
        }
        val monitor = ChargeMonitor(
            context, kit.analytics, kit.store, kit.notifications, kit.notifier, IonBroadcastMap(context.packageName),
            kit.paths, kit.sender, BatteryStateReader(context, kit.analytics, kit.prefs), kit.prefs, kit.info,
            kit.alertState, ChimePlayer(context, kit.analytics, kit.store, kit.info), kit.cloud, kit.billing
        )
        // A sticky broadcast stays set, so receivers registered in onStart still receive this
        // level-40 reading.
        charging(40)
        monitor.onStart()
        context.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        // Idling delivers the power-connected broadcast before the rising readings are sent.
        shadowOf(Looper.getMainLooper()).idle()

        (41..43).forEach { charging(it) }

        assertEquals(listOf("charge forecast"), kit.alerts)
        // The forecast holds only the three readings sent after power was connected, 41 to 43, not
        // the earlier 40.
        assertEquals(listOf(41, 42, 43), monitor.chargeForecast!!.states.map { it.level })
    }
}
