/*
 * Runs as a WorkManager job that checks on the combined monitor service. If the local device's
 * periodic monitor is enabled but the service is not running, it reports a
 * ServiceNotRunningException to the analytics tracker. Otherwise it refreshes the running
 * service's interval monitor, if there is one, and logs a continuity event. The device config is
 * looked up again by the local node id on every read.
 */
package com.belverel.sw.ion.monitors.interval

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import analytics.AnalyticsTracker

import app.analytics.events.ServiceEvents
import app.config.AppPreferences
import app.core.AppLog
import app.monitor3.MonitorConfigStore

import com.belverel.sw.ion.service.EM5CombinedMonitorService

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PeriodicMonitorContinuity1Worker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams), KoinComponent {

    private val reporter: AnalyticsTracker by inject()

    private val configStore: MonitorConfigStore by inject()

    /** True if the periodic monitor is enabled for the local device */
    private val isMonitorEnabled
        get() = deviceConfig.periodicMonitorEnabled

    /** The unique key to identify the local device */
    private val deviceKey
        get() = settings.localNodeId

    /**
     * Monitor configuration for the local device
     * */
    private val deviceConfig get() = configStore.getConfig(deviceKey)

    private val settings: AppPreferences by inject()

    class ServiceNotRunningException : Exception()

    override fun doWork(): Result {

        AppLog.logInfo("IntervalMonitorContinuityWorker invoked. Starting LogBatteryStateActionService")

        // A disabled monitor also takes the else branch, so the event is logged even when no
        // service is running and only the refresh is skipped.
        if (isMonitorEnabled && !EM5CombinedMonitorService.isRunning()) {

            AppLog.logInfo("Service is not running")

            reporter.logException(ServiceNotRunningException())

        } else {

            val service = EM5CombinedMonitorService.getRunningService()

            // refresh the interval monitor of the running service
            service?.refreshIntervalMonitor()

            reporter.logEvents(
                ServiceEvents.serviceContinuityWorkerLasStarted()
            )
        }

        return Result.success()
    }
}
