package com.belverel.sw.ion.monitors.interval

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.core.AppLog

import com.belverel.sw.ion.service.EM5CombinedMonitorService

import app.time.Clock

import app.time.TimeFormatter

/**
 * Alarm receiver for the continuity check. Stops the interval monitor of the running service.
 */
class PeriodicMonitorContinuity2AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {


        AppLog.logVerbose(
            "Continuity check alarm triggered at ${
                TimeFormatter.format(
                    Clock.now()
                )
            }"
        )

        // get the running monitor service
        val service = EM5CombinedMonitorService.getRunningService()
        // Does nothing when no service is running. Unlike the other receivers, it does not check
        // isRunning, and it stops the interval monitor rather than refreshing it.
        service?.stopIntervalMonitor()
    }
}
