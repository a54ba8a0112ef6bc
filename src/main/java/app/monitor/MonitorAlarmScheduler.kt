/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts to
 * PeriodicMonitorContinuity2AlarmReceiver. The alarm manager, intent and PendingIntent are each
 * built lazily once and then reused, so startRepeating and cancelAlarm work on the same
 * PendingIntent, which is what lets cancelAlarm remove the alarm set earlier.
 */
package app.monitor

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.util.runSafely
import app.remoteconfig.RemoteConfigManager
import com.belverel.sw.ion.monitors.interval.PeriodicMonitorContinuity2AlarmReceiver

class MonitorAlarmScheduler(
    val context: Context,
    private val remoteConfig: RemoteConfigManager
) {

    private val alarmManager by lazy { context.getSystemService(Context.ALARM_SERVICE) as AlarmManager }
    private val alarmIntent by lazy {
        Intent(context, PeriodicMonitorContinuity2AlarmReceiver::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private val pendingIntent by lazy {
        // A fixed request code with the same intent gives one PendingIntent identity, and
        // FLAG_UPDATE_CURRENT reuses an existing one instead of adding a second.
        PendingIntent.getBroadcast(
            context,
            7766,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun startRepeating(delay: Long) {
        // The first firing comes after delay plus the remote-config offset, and later firings
        // repeat every delay; e.g. delay 60000 and offset 5000 fire 65 s from now, then every 60
        // s.
        val delayEnd = System.currentTimeMillis() + delay + remoteConfig.periodicMonitorContinuity2AlarmDelayMillis

        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            delayEnd,
            delay,
            pendingIntent
        )
    }

    fun cancelAlarm() {
        runSafely {
            alarmManager.cancel(pendingIntent)
        }
    }

}
