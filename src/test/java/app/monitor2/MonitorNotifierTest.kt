/*
 * Feeds MonitorNotifier the levels 60, 50, 50, 35, 20 with discharge alerts set at 50 and 20. It
 * expects one alert per configured level, the repeated 50 counted once, and the alert state left
 * at 20.
 */
package app.monitor2

import android.app.Application
import app.monitor.MonitorKit
import battery.BatteryState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MonitorNotifierTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aDischargeAlertIsRaisedOnceWhenTheLevelReachesAConfiguredLevel() {
        val kit = MonitorKit(context)
        kit.prefs.localNodeId = "phone1"
        kit.store.updateConfig("phone1") { it.notifyAtDischargeLevels = setOf(50, 20) }
        fun state(level: Int) = BatteryState("s$level", "phone1", 0L, level, 30f, 3800, 2, false, false, null)

        // 60 and 35 match no configured level, and the second 50 must not alert again.
        listOf(60, 50, 50, 35, 20).forEach { kit.notifier.notifyDischargeLevel(state(it)) }

        assertEquals(listOf("level 50", "level 20"), kit.alerts)
        assertEquals(20, kit.alertState.dischargeWarned)
    }
}
