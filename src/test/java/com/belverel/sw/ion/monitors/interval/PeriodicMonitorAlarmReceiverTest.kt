/*
 * Follows the interval monitor on the real Application from a config change to its worker. The
 * service's start sets an alarm due within 31 minutes, and changing the interval to one minute
 * sets one due within a minute. Firing that alarm adds one battery row, runs
 * PeriodicMonitorUpdateBroadcastWorker once and is followed by the monitor_interval broadcast.
 * rows() counts battery_log rows straight from the database, so each step is checked by its
 * effect.
 */
package com.belverel.sw.ion.monitors.interval

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import app.sync2.await
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import strange.watch.longevity.ion.database.MainDatabase

/** On the real Application, whose manifest starts WorkManager: a config change, the alarm, the worker. */
@RunWith(RobolectricTestRunner::class)
class PeriodicMonitorAlarmReceiverTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun stopApplicationKoin() = stopKoin()

    /**
     * Counts battery_log rows with a raw query through the database's open helper.
     */
    private fun rows() = MainDatabase.getDatabase(context).openHelper.readableDatabase
        .query("SELECT COUNT(*) FROM battery_log").use { it.moveToFirst(); it.getLong(0) }

    /**
     * Finds the periodic monitor alarm due between 1 ms and withinMs from now; alarms already past
     * or further out are ignored. With withinMs 60_000, an alarm 45 s away matches but one 5
     * minutes away does not.
     */
    private fun monitorAlarm(alarms: ShadowAlarmManager, withinMs: Long) = alarms.scheduledAlarms.firstOrNull {
        shadowOf(it.operation).savedIntent.component?.className == PeriodicMonitorAlarmReceiver::class.java.name &&
            it.triggerAtTime - System.currentTimeMillis() in 1..withinMs
    }

    @Test
    fun aConfigChangeSetsTheAlarmWhoseFiringLogsTheBatteryAndRunsTheUpdateWorker() {
        java.security.Security.addProvider(app.sync2.TestAndroidKeyStore())
        // A discharging battery at 64% gives each log entry a reading.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 64)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        val koin = GlobalContext.get()
        Robolectric.buildService(EM5CombinedMonitorService::class.java).create().startCommand(0, 1)
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // The alarm set at the service's start only has to fall within 31 minutes.
        await { monitorAlarm(alarms, 31 * 60_000L) }

        // Dropping the interval to one minute must reschedule the alarm so that it falls due
        // within 60 s.
        koin.get<MonitorConfigStore>().updateConfig(koin.get<AppPreferences>().localNodeId) { it.monitorIntervalMinutes = 1 }
        val alarm = await { monitorAlarm(alarms, 60_000L) }
        // Each schedule logs the battery once: at the service's start and after the change.
        val logged = await { rows().takeIf { it >= 2 } }
        alarms.fireAlarm(alarm)

        // Exactly one more row: firing the alarm logs the battery once.
        assertEquals(logged + 1, await { rows().takeIf { it > logged } })
        // The worker is found by its class name used as a tag; a single succeeded run with one
        // attempt means it did not retry.
        val work = await {
            WorkManager.getInstance(context).getWorkInfosByTag(PeriodicMonitorUpdateBroadcastWorker::class.java.name).get()
                .singleOrNull { it.state == WorkInfo.State.SUCCEEDED }
        }
        assertEquals(1, work.runAttemptCount)
        assertTrue(shadowOf(context).broadcastIntents.any { it.action == "${context.packageName}.monitor_interval" })
    }
}
