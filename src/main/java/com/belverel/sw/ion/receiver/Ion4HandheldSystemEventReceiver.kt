package com.belverel.sw.ion.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.AppLog
import com.belverel.sw.ion.service.EM4WearableMonitorService
import com.belverel.sw.ion.service.EM5CombinedMonitorService

/**
 *
 * Handles system broadcasts.
 *
 * - Logs the event action for diagnostics.
 * - Starts [EM5CombinedMonitorService] if not already running.
 * - Starts [EM4WearableMonitorService] if not already running.
 */

class Ion4HandheldSystemEventReceiver : BroadcastReceiver() {

    /**
     * Every delivered action is handled the same way. The action is only logged and never checked,
     * and it may be null.
     */
    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action
        AppLog.log("System event $action received")

        // Ensure combined monitor is running
        if (!EM5CombinedMonitorService.isRunning()) {
            AppLog.log("Starting Ion4CombinedMonitorService")
            // The monitor is started only when it is not running, so repeated broadcasts do not
            // start it a second time.
            EM5CombinedMonitorService.start(context)
        } else {
            AppLog.log("Ion4CombinedMonitorService is already running")
        }

        // Ensure interval monitor is running
        if (!EM4WearableMonitorService.isRunning()) {
            AppLog.log("Starting Ion4RemoteIntervalMonitorService")
            EM4WearableMonitorService.start(context)
        } else {
            AppLog.log("Ion4RemoteIntervalMonitorService is already running")
        }

    }
}
