package com.belverel.sw.ion.monitors.interval

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import app.core.AppLog
import app.monitor.AlarmInstructions
import app.monitor.WorkConstraints

import com.belverel.sw.ion.service.EM5CombinedMonitorService

import app.time.TimeFormatter

import accuracy.AccuracyMode

import java.util.concurrent.TimeUnit

/**
 * Triggered by an interval alarm. This class schedules the next alarm and performs periodic
 * monitor tasks, which include queuing work for the notification update and the continuity check.
 */
class PeriodicMonitorAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // only allow receiver to fully run if monitor service is running
        when (EM5CombinedMonitorService.isRunning()) {
            // Each alarm schedules the next one, so the chain keeps going only while the service
            // runs. Once the service stops, no further alarm is set.
            true -> {

                // refresh the interval monitor of the running service
                EM5CombinedMonitorService.getRunningService()?.refreshIntervalMonitor()

                // Interval, accuracy mode and continuity settings are read once here and used for
                // both the next alarm and the continuity worker.
                val instructions = EM5CombinedMonitorService.getRunningService()!!.buildIntervalConfig()

                logSchedule(instructions)

                // get next alarm schedule time
                val scheduleNextAlarmCurrentTime = System.currentTimeMillis() + instructions.intervalMs

                // acquire alarm manager instance
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


                // build the intent for the next alarm
                val pIntent = Intent(context, PeriodicMonitorAlarmReceiver::class.java).apply {
                    // The next alarm fires intervalMs after now; for example, 900000 ms puts it 15
                    // minutes out. Request code 6677 with FLAG_UPDATE_CURRENT reuses one
                    // PendingIntent, so setting the alarm replaces any pending one.
                    putExtra("interval_ms", instructions.intervalMs)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // get scheduled intent
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    6677,
                    pIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                // schedule the next alarm
                when (instructions.accuracyMode) {
                    AccuracyMode.Highest -> {
                        // Exact delivery even in Doze, at the highest battery cost.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleNextAlarmCurrentTime, pendingIntent)
                    }

                    AccuracyMode.Balanced -> {
                        // Allowed in Doze, but the system may shift the delivery time.
                        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleNextAlarmCurrentTime, pendingIntent)
                    }

                    AccuracyMode.Eco -> {
                        // Inexact, and may be held back while the device is idle.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleNextAlarmCurrentTime, pendingIntent)
                    }
                }

                // queue notification worker
                AppLog.logInfo("I4-AR: Scheduled work for notification update")
                // queue work to update the notification
                val wm = WorkManager.getInstance(context)
                // A new one-time request is queued on every alarm. It runs only when the backup
                // constraints are met.
                val uploadWork = OneTimeWorkRequestBuilder<PeriodicMonitorUpdateBroadcastWorker>()
                wm.enqueue(uploadWork.setConstraints(WorkConstraints.backupConstraints).build())

                // continuity worker. If enabled, this worker first runs after the interval plus the
                // continuity delay, then repeats with that period
                if (instructions.continuity) {

                    val workerReference = "lim_continuity"

                    // Period and initial delay are both interval plus continuity delay. For
                    // example, 15 min + 5 min gives a first run 20 minutes after this alarm, then
                    // one every 20 minutes. WorkManager raises periods below its 15-minute
                    // minimum.
                    AppLog.logInfo("I4-AR: Continuity enabled")

                    // Define the periodic work request with an initial delay
                    val workRequest = PeriodicWorkRequestBuilder<PeriodicMonitorContinuity1Worker>(
                        instructions.intervalMs + instructions.continuityDelayMs,
                        TimeUnit.MILLISECONDS
                    ).setInitialDelay(
                        instructions.intervalMs + instructions.continuityDelayMs,
                        TimeUnit.MILLISECONDS
                    ).setConstraints(WorkConstraints.constraints)
                        // back off linearly if the work fails
                        .setBackoffCriteria(
                            BackoffPolicy.LINEAR,
                            instructions.periodicWorkRequestBackoffDelayMillis,
                            TimeUnit.MILLISECONDS
                        )
                        .build()


                    // With a fixed unique name and CANCEL_AND_REENQUEUE, each alarm replaces the
                    // previous continuity work. Only one instance exists, and its delay restarts
                    // from this alarm.
                    wm.enqueueUniquePeriodicWork(
                        workerReference,
                        ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                        workRequest
                    )
                }

                AppLog.logInfo("I4-AR: " + "Next alarm has been scheduled.")

            }
            false -> {
                AppLog.logInfo("I4-AR: " + "Monitor service is not running.")
                // No action if the service isn't running
            }
        }
    }

    /**
     * Logging only. Times come from a separate clock read, so they can differ by a few
     * milliseconds from the scheduled values.
     */
    private fun logSchedule(instructions: AlarmInstructions) {
        val scheduleNextAlarmCurrentTime = System.currentTimeMillis() + instructions.intervalMs

        AppLog.logInfo("I4-AR: " + "IntervalMonitorAlarmReceiver invoked. Interval = ${TimeUnit.MILLISECONDS.toMinutes(instructions.intervalMs)} minutes")
        AppLog.logInfo("I4-AR: " + "Interval: ${TimeUnit.MILLISECONDS.toMinutes(instructions.intervalMs)} minutes, Next schedule time: ${
            TimeFormatter.format(
                scheduleNextAlarmCurrentTime
            )
        }, Continuity schedule time: ${if(instructions.continuity) TimeFormatter.format(scheduleNextAlarmCurrentTime + instructions.continuityDelayMs) else "--"}, Accuracy mode = ${instructions.accuracyMode}")
    }

}
