/*
 * Runs as a WorkManager job that refreshes one widget by sending a data request to wherever that
 * widget's device lives. It reads the widget id and type from the job input, loads that widget's
 * config to get a device id, and asks DeviceConnectionRegistry for the device's source. The source
 * and the widget type together pick the transport: cloud requests and local requests go out as
 * broadcasts, watch requests go through WearSyncManager, and an unrecognised device triggers a
 * broadcast of its own. Battery-state widgets ask for current state, other types for a log since a
 * cutoff time. Each handled source also records one analytics event.
 */
package com.belverel.sw.ion.widget

import analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.cloudsync.CloudSyncManager
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import app.devicedata.DeviceSource
import app.devicedata.WearSyncManager
import app.analytics.events.WidgetWorkerEvents
import app.extensions.toJsonString
import app.core.AppLog
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.battery5.DeviceConnectionRegistry
import app.remoteconfig.RemoteConfigManager
import request.LogRequest
import app.util.TimeUtils
import app.widget.WidgetConfigRepository
import widget.WidgetType
import java.util.concurrent.TimeUnit

class DeviceWidgetUpdateWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams), KoinComponent {

    /**
     * All dependencies are injected lazily from Koin, on first use inside doWork.
     */
    private val resultReporter: AnalyticsTracker by inject()
    private val deviceResolver: DeviceConnectionRegistry by inject()
    private val idResolver: WidgetConfigRepository by inject()
    private val broadcastMap: IonBroadcastMap by inject()
    private val wearableClient: WearSyncManager by inject()
    private val settings: RemoteConfigManager by inject()
    private val cloudClient: CloudSyncManager by inject()

    /**
     * Falls back to 0 when the input data has no id.
     */
    private val widgetId by lazy {
        workerParams.inputData.getInt("widget_id", 0)
    }

    /**
     * The type travels as an enum ordinal; a missing value becomes WidgetType.Unknown.
     */
    private val widgetType by lazy {
        val type = workerParams.inputData.getInt("widget_type", WidgetType.Unknown.ordinal)
        WidgetType.fromOrdinal(type)
    }

    /**
     * Start of the log window, computed once: with a setting of 24 hours it is now minus
     * 86,400,000 ms. Only the log branches read it.
     */
    private val cutoffTime: Long by lazy {
        TimeUtils.nowMillis() - TimeUnit.HOURS.toMillis(settings.changeRateWidgetRequestLogLengthHours)
    }

    /**
     * WorkManager calls this on a background thread, so the blocking lookups below do not touch
     * the main thread.
     */
    override fun doWork(): Result {
        AppLog.logWidget(widgetId, "WORKER: Updating widget #$widgetId")

        val config = idResolver.getConfig(widgetType, widgetId)

        val deviceId = config.deviceId

        when (deviceResolver.getSource(deviceId)) {
            DeviceSource.Cloud -> {
                when (widgetType) {
                    WidgetType.BatteryState -> {
                        // For current state the hashed device id serves as the request id
                        // announced in the broadcast.
                        val requestId = cloudClient.hashDeviceId(deviceId)
                        val intent = Intent(broadcastMap.widgetAwaitingCloudRequestAction)
                        intent.putExtra(broadcastMap.requestIdKey, requestId)
                        intent.putExtra(broadcastMap.deviceIdKey, deviceId)
                        applicationContext.sendBroadcast(intent)

                        resultReporter.logEvents(WidgetWorkerEvents.widgetWorkerUpdatedRemoteState())
                    }

                    else -> {
                        // Log widgets need history, so the cutoff is sent as JSON in the request
                        // and the encoded request becomes the request id.
                        val log = cloudClient.getRequests().buildLogRequest(
                            addresseeId = deviceId,
                            extra = LogRequest(cutoffTime).toJsonString()
                        )
                        val requestId = cloudClient.encodeRequest(log)
                        val intent = Intent(broadcastMap.widgetAwaitingCloudLogAction)
                        intent.putExtra(broadcastMap.requestIdKey, requestId)
                        intent.putExtra(broadcastMap.deviceIdKey, deviceId)
                        applicationContext.sendBroadcast(intent)

                        resultReporter.logEvents(WidgetWorkerEvents.widgetWorkerUpdatedRemoteLog())
                    }
                }
            }

            DeviceSource.ThisDevice -> {
                when (widgetType) {
                    WidgetType.BatteryState -> {
                        // The local-device broadcasts carry no device or widget extras.
                        val intent = Intent(broadcastMap.widgetUpdateLocalDeviceStateAction)
                        applicationContext.sendBroadcast(intent)
                        resultReporter.logEvents(WidgetWorkerEvents.widgetWorkerUpdatedLocalState())
                    }

                    else -> {
                        val logIntent = Intent(broadcastMap.widgetUpdateLocalDeviceLogAction)
                        applicationContext.sendBroadcast(logIntent)
                        resultReporter.logEvents(WidgetWorkerEvents.widgetWorkerUpdatedLocalLog())
                    }
                }
            }

            DeviceSource.Wearable -> {
                when (widgetType) {
                    WidgetType.BatteryState -> {
                        wearableClient.sendStatePathToDevice(deviceId)
                        resultReporter.logEvents(WidgetWorkerEvents.widgetWorkerUpdatedWatchState())
                    }

                    else -> {
                        // Asks the watch for battery history since the cutoff, the same window the
                        // cloud branch uses.
                        wearableClient.requestBatteryLog(
                            deviceId = deviceId,
                            sinceMillis = cutoffTime
                        )
                        resultReporter.logEvents(WidgetWorkerEvents.widgetWorkerUpdatedWatchLog())
                    }
                }
            }

            DeviceSource.Unknown -> {
                // Carries widget type, widget id and device id so a receiver can tell which widget
                // lost its device.
                val intent = Intent(broadcastMap.widgetDeviceNotRecognisedAction)
                intent.putExtra(broadcastMap.widgetTypeKey, widgetType.ordinal)
                intent.putExtra(broadcastMap.widgetIdKey, widgetId)
                intent.putExtra(broadcastMap.deviceIdKey, deviceId)
                applicationContext.sendBroadcast(intent)
                resultReporter.logEvents(WidgetWorkerEvents.widgetWorkerUnregisteredDevice())
            }

            else -> {
                // no-op
            }
        }

        // Every path returns success, so WorkManager never retries; the worker only sends requests
        // and does not wait for replies.
        return Result.success()
    }
}
