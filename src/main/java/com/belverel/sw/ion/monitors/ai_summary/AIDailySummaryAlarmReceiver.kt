/*
 * On each broadcast, checks whether the combined monitor service reports itself running. If it
 * does, this fetches the running instance and asks it to refresh its alerts; otherwise it only
 * logs.
 */
package com.belverel.sw.ion.monitors.ai_summary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.core.AppLog

import com.belverel.sw.ion.service.EM5CombinedMonitorService

class AIDailySummaryAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (EM5CombinedMonitorService.isRunning()) {
            true -> {
                AppLog.logDebug("AIDailySummaryAlarmReceiver: Monitor service is running. Performing actions")
                // The lookup returns a nullable instance, so the safe call below skips the refresh
                // if it comes back null.
                val service = EM5CombinedMonitorService.getRunningService()

                // refresh the alerts of the running service
                service?.refreshAlerts()
            }
            false -> {
                AppLog.logDebug("AIDailySummaryAlarmReceiver: Monitor service is not running.")
                // No action if the service isn't running
            }
        }
    }
}
