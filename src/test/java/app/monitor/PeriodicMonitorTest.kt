/*
 * Checks that PeriodicMonitor, given a 15-minute interval for the local device, sets an alarm
 * aimed at PeriodicMonitorAlarmReceiver about one interval from now, then reports itself
 * scheduled. It wires a real MonitorAction and MonitorAlarmScheduler from the kit's parts. The
 * alarm is inspected through Robolectric's AlarmManager shadow.
 */
package app.monitor

import accuracy.AccuracyMode
import android.app.AlarmManager
import android.app.Application
import app.battery.repository.BatteryStateRepository
import app.battery.resetMainDatabase
import app.battery3.BatteryStateReader
import app.remoteconfig.RemoteConfigManager
import app.scheduling2.ExactAlarmChecker
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.monitors.interval.PeriodicMonitorAlarmReceiver
import ion3.DurationFormatter
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PeriodicMonitorTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() = resetMainDatabase()

    @Test
    fun schedulingSetsTheAlarmReceiverOneIntervalAhead() {
        val kit = MonitorKit(context)
        kit.prefs.localNodeId = "phone1"
        // Stored under the same id as localNodeId, the device the test expects the monitor to
        // schedule for.
        kit.store.updateConfig("phone1") { it.monitorIntervalMinutes = 15; it.periodicMonitorAccuracyMode = AccuracyMode.Balanced }
        val remoteConfig = RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld)
        val action = MonitorAction(
            kit.analytics, kit.paths, kit.sender, kit.notifications, kit.notifier,
            BatteryStateRepository(MainDatabase.getDatabase(context).batteryLogDao),
            BatteryStateReader(context, kit.analytics, kit.prefs), kit.alertState, kit.store, kit.prefs,
            DurationFormatter(context), kit.billing, kit.cloud, kit.info
        )
        val monitor = PeriodicMonitor(
            context, IonBroadcastMap(context.packageName), kit.store, kit.prefs, action,
            ExactAlarmChecker(context, remoteConfig, kit.prefs), MonitorAlarmScheduler(context, remoteConfig), kit.analytics
        )
        // Taken before schedule, so alarm time minus start is at least the interval plus the time
        // scheduling took.
        val start = System.currentTimeMillis()

        monitor.schedule()

        // Other alarms may exist. single picks the one whose PendingIntent targets the receiver,
        // and fails if there are none or several.
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.component?.className == PeriodicMonitorAlarmReceiver::class.java.name }
        // 15 minutes is 900,000 ms, and the 5,000 ms slack covers time spent between start and the
        // alarm computation. Accepted differences therefore run from 900,000 to 905,000.
        assertTrue(alarm.triggerAtTime - start in TimeUnit.MINUTES.toMillis(15)..TimeUnit.MINUTES.toMillis(15) + 5_000)
        assertEquals(true, monitor.isScheduled())
    }
}
