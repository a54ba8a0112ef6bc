/*
 * Drives a CoreServiceController to start or stop its service, then suspends until a local
 * broadcast confirms the change. Each public call clears both confirmation flags and checks
 * isRunning. If work is needed, it hands off to an await routine. That routine registers the
 * shared receiver, issues the request, and polls the matching flag in fixed steps, reissuing the
 * request whenever the accumulated wait reaches the retry interval. On confirmation it unregisters
 * the receiver and logs a success or retry-success analytics event.
 */
package app.service

import analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.events.CoreServiceEvents
import app.core.AppLog
import app.remoteconfig.RemoteConfigManager
import app.util.TimeUtils
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import kotlinx.coroutines.delay

/**
 * Starts or stops a service, awaits its broadcast confirmation, and retries the request
 * when no confirmation arrives within the configured interval.
 */
class CoreServiceStarter(
    private val appContext: Context,
    private val broadcastManager: LocalBroadcastManager,
    private val broadcasts: IonBroadcastMap,
    private val remoteConfig: RemoteConfigManager,
    private val analytics: AnalyticsTracker
) {
    /**
     * Set by statusReceiver and polled by the await loops. Both are cleared at the start of each
     * public call so an earlier confirmation cannot end a new wait.
     */
    private var serviceStarted = false
    private var serviceStopped = false

    /**
     * Shared by both await routines, each of which registers it with a filter for just the action
     * it is waiting on.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                broadcasts.serviceStartedAction -> {
                    serviceStarted = true
                }
                broadcasts.serviceStoppedAction -> {
                    serviceStopped = true
                }
            }
        }
    }

    private suspend fun startServiceAndAwait(controller: CoreServiceController) {
        AppLog.logService("Awaiting service start confirmation")
        val delayMs = remoteConfig.coreServiceStartAwaitIntervalMs
        val retryDelayMs = remoteConfig.coreServiceStartRetryIntervalMs

        broadcastManager.registerReceiver(statusReceiver, IntentFilter(broadcasts.serviceStartedAction))
        // elapsedMs counts only the time since the last request and is reset on each retry, while
        // startTimeMs spans the whole wait. For example, with an await interval of 500 and a retry
        // interval of 1200, the request is reissued after the third 500 ms step (1500 >= 1200), so
        // retries land every 1500 ms.
        var elapsedMs = 0L
        var retryCount = 0
        val startTimeMs = TimeUtils.nowMillis()
        // The receiver is registered before the first request so an immediate confirmation is not
        // missed.
        controller.start(appContext)
        while (!serviceStarted) {
            AppLog.logService("Waiting for service to start")
            delay(delayMs)
            elapsedMs += delayMs
            if (elapsedMs >= retryDelayMs) {
                AppLog.logService("Retrying service launch after ${elapsedMs}ms")
                controller.start(appContext)
                elapsedMs = 0L
                retryCount++
            }
        }
        broadcastManager.unregisterReceiver(statusReceiver)
        AppLog.logService("Service started (retry = $retryCount)")
        // Zero retries logs plain success; otherwise the event carries the retry count and the
        // total wall time waited.
        analytics.logEvents(if (retryCount == 0) CoreServiceEvents.startSuccess() else CoreServiceEvents.startRetrySuccess(retryCount, TimeUtils.nowMillis() - startTimeMs))
    }

    private suspend fun stopServiceAndAwait(controller: CoreServiceController) {
        AppLog.logService("Awaiting service stop confirmation")
        val delayMs = remoteConfig.coreServiceStopAwaitIntervalMs
        val retryDelayMs = remoteConfig.coreServiceStopRetryIntervalMs

        // Mirrors startServiceAndAwait using the stop intervals, action and events.
        broadcastManager.registerReceiver(statusReceiver, IntentFilter(broadcasts.serviceStoppedAction))
        var elapsedMs = 0L
        var retryCount = 0
        val startTimeMs = TimeUtils.nowMillis()
        controller.stop(appContext)
        while (!serviceStopped) {
            AppLog.logService("Waiting for service to stop")
            delay(delayMs)
            elapsedMs += delayMs
            if (elapsedMs >= retryDelayMs) {
                AppLog.logService("Retrying service stop after ${elapsedMs}ms")
                controller.stop(appContext)
                elapsedMs = 0L
                retryCount++
            }
        }
        broadcastManager.unregisterReceiver(statusReceiver)
        AppLog.logService("Service stopped (retry = $retryCount)")
        analytics.logEvents(if (retryCount == 0) CoreServiceEvents.stopSuccess() else CoreServiceEvents.stopRetrySuccess(retryCount, TimeUtils.nowMillis() - startTimeMs))
    }

    suspend fun startCoreService(controller: CoreServiceController) {
        val serviceClassName = controller.javaClass.name
        serviceStarted = false
        serviceStopped = false

        // A controller already reporting running is left alone, so no receiver is registered and
        // no event is logged.
        if (controller.isRunning()) {
            AppLog.logService("$serviceClassName already started")
        } else {
            AppLog.logService("Starting $serviceClassName")
            try {
                startServiceAndAwait(controller)
            } catch (e: Exception) {
                AppLog.logLaunch("Failed to start $serviceClassName with exception: ${e.message}", e)
                analytics.logException(e)
            }
        }
    }

    suspend fun stopCoreService(controller: CoreServiceController) {
        val serviceClassName = controller.javaClass.name
        serviceStarted = false
        serviceStopped = false

        if (!controller.isRunning()) {
            AppLog.logService("$serviceClassName already stopped")
        } else {
            AppLog.logService("Stopping $serviceClassName")
            try {
                stopServiceAndAwait(controller)
            } catch (e: Exception) {
                AppLog.logLaunch("Failed to stop $serviceClassName with exception: ${e.message}", e)
                analytics.logException(e)
            }
        }
    }

}
