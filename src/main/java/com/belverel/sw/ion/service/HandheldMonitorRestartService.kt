package com.belverel.sw.ion.service

import android.app.Service
import android.content.Context
import android.content.Intent
import app.analytics.events.RestartEvents
import app.config.AppPreferences
import app.core.AppLog
import app.notify.NotificationBuilder
import app.remoteconfig.RemoteConfigManager
import app.service.CoreServiceStarter
import app.monitor3.MonitorConfigStore
import app.util.SafeRunner
import app.util.TimeUtils
import analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import java.util.concurrent.TimeUnit

/**
 * Keep-alive restart coordinator for Ion4 recorders on the handheld side.
 *
 * Stops the monitors that are running, waits the configured delay, starts them
 * again and logs one analytics event per restarted monitor.
 */

class HandheldMonitorRestartService : Service() {


    //analytics
    private val analyticsTracker: AnalyticsTracker = get()

    //remote config
    private val restartConfig: RemoteConfigManager = get()

    // notifications
    private val notificationFactory: NotificationBuilder = get()

    //scheduler
    private val scheduler: CoreServiceStarter = get()

    // restart status
    private val statusReporter: AppPreferences = get()
    private val preferences: MonitorConfigStore = get()

    private var startId: Int = 1

    companion object {
        // Currently created instance, cleared on destroy.
        private var instance: HandheldMonitorRestartService? = null

        /**
         * Launch the restart worker as a foreground service.
         */
        fun start(context: Context) {

            val restartIntent = Intent(context, HandheldMonitorRestartService::class.java)

            SafeRunner.runSafely {
                // A service started this way must call startForeground shortly afterwards, and
                // onStartCommand does this.
                context.startForegroundService(restartIntent)
            }
        }
    }

    /**
     * Convert remote config delay (seconds) to milliseconds.
     */
    private fun computeRestartDelayMillis(): Long {
        // For example, 30 seconds becomes 30000 ms. A zero or negative value makes delay return at
        // once.
        return TimeUnit.SECONDS.toMillis(restartConfig.monitorRestartDelaySeconds)
    }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onCreate() {
        // ---------------------------------------------------------------------
        // restart monitor
        // ---------------------------------------------------------------------
        instance = this

        // The work runs on the main thread. delay suspends rather than blocks, so the main thread
        // stays free while waiting.
        val scope = CoroutineScope(Dispatchers.Main)

        scope.launch {


            // Running state is captured before anything is stopped. The restart and analytics
            // steps below reuse these flags, so only the monitors that were running get restarted
            // and reported.
            val isCombinedRunning = EM5CombinedMonitorService.isRunning()

            val isChargeRunning =  WearableChargeMonitorReceiverService.isRunning()

            val isIntervalRunning =  EM4WearableMonitorService.isRunning()

            // Stop the monitors that are running.
            if(isCombinedRunning) scheduler.stopCoreService(EM5CombinedMonitorService)
            if(isChargeRunning) scheduler.stopCoreService(WearableChargeMonitorReceiverService)
            if(isIntervalRunning) scheduler.stopCoreService(EM4WearableMonitorService)

            // Wait the configured delay before restarting.

            delay(computeRestartDelayMillis())

            // ---------------------------------------------------------------------
            // Restart services ONLY if they were running

            if(isCombinedRunning) scheduler.startCoreService(EM5CombinedMonitorService)
            if(isChargeRunning) scheduler.startCoreService(WearableChargeMonitorReceiverService)
            if(isIntervalRunning) scheduler.startCoreService(EM4WearableMonitorService)

            // ---------------------------------------------------------------------
            // Analytics (post-restart)
            // ---------------------------------------------------------------------

            if (isCombinedRunning) {
                analyticsTracker.logEvents( RestartEvents.restartCombinedMonitor())
            }

            if (isChargeRunning) {
                analyticsTracker.logEvents( RestartEvents.restartRemoteChargeMonitor() )
            }
            if (isIntervalRunning) {
                analyticsTracker.logEvents( RestartEvents.restartRemoteIntervalMonitor() )
            }

            // Record time of last restart
            statusReporter.setLastMonitorRestartMillis(TimeUtils.nowMillis())

            // stopSelf(startId) stops the service only if no newer start request has arrived since
            // that id. If one has, the service keeps running.
            stopSelf(this@HandheldMonitorRestartService.startId)
        }

    }

    override fun onDestroy() {

        //removes notification
        stopForeground(STOP_FOREGROUND_REMOVE)

        AppLog.log("I4-HRS Destroyed")
        instance = null
        super.onDestroy()
    }

    /**
     * Entry point: promote to foreground immediately.
     * Returns START_STICKY so the system restarts the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Store startId for deferred stopSelf call.
        this.startId = startId

        // Start the default silent notification.
        startForeground(101010, notificationFactory.buildDefaultNotification())
        // If the service is killed, the system recreates it with a null intent. onCreate then runs
        // a new stop-and-restart pass.
        return START_STICKY
    }
}
