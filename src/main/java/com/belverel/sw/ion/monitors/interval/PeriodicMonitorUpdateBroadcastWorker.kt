/*
 * Runs as a WorkManager job whose only effect is a single broadcast, with the action string taken
 * from an IonBroadcastMap injected through Koin. It returns success without checking anything.
 */
package com.belverel.sw.ion.monitors.interval

import android.content.Context
import android.content.Intent

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.core.AppLog

import com.belverel.sw.ion.broadcasts.IonBroadcastMap

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Sends a broadcast to update the monitor notification.
 * */
class PeriodicMonitorUpdateBroadcastWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams), KoinComponent {

    private val broadcastMap : IonBroadcastMap by inject()

    override fun doWork(): Result {

        AppLog.logInfo("MonitorUpdateBroadcastWorker: sending broadcast for notification update")
        // The intent sets only an action, with no extras, package or component.
        applicationContext.sendBroadcast(Intent(broadcastMap.monitorIntervalAction))

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }

}
