/*
 * Builds the troubleshooting screen state for one device and records taps on its actions in
 * analytics. update picks the path. For the local node, its battery log is turned into a report on
 * the IO dispatcher. For a wearable, the checks are requested over the Wearable message API and
 * the reply arrives in onMessageReceived. Any other source is marked unsupported. lastDeviceId
 * ties these calls together: replies from other nodes are dropped, and broadcasts re-run the last
 * check. The UI pairs registerReceiver with unregisterReceiver, while the message listener is
 * removed in onCleared. trackAction maps UI actions to TroubleshootingAction and hands them to
 * handleAction.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import analytics.AnalyticsTracker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import app.analytics.events.TroubleshootingEvents
import app.battery.repository.SuspendBatteryStateRepository
import app.battery5.DeviceConnectionRegistry
import app.broadcast.BroadcastRegistrar
import app.config.AppPreferences
import app.core.AppLog
import app.devicedata.DeviceSource
import app.devicedata.WearSyncManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.remoteconfig.RemoteConfigManager
import app.troubleshooting.StateController
import app.troubleshooting.TroubleshootingReportBuilder

import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import com.belverel.sw.ion.troubleshooting.ExternalDeviceMonitorStatusChecks

class TroubleshootingViewModel(
    private val batteryLogRepository: SuspendBatteryStateRepository,
    private val localDeviceMapper: TroubleshootingReportBuilder,
    private val wearableDeviceMapper: StateController,
    private val broadcasts: IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
    private val analytics: AnalyticsTracker,
    private val remoteConfig: RemoteConfigManager,
    private val appConfig: AppPreferences,
    private val wearableMessageClient: MessageClient,
    private val wearablePaths: WearablePathMap,
    private val wearableInteractor: WearSyncManager,
    private val deviceConnectionRegistry: DeviceConnectionRegistry
) : ViewModel(), MessageClient.OnMessageReceivedListener {
    /**
     * Stays Loading until update sets another state; the UI collects only the read-only uiState
     * view.
     */
    private val state = MutableStateFlow<TroubleshootingState>(TroubleshootingState.Loading)
    val uiState: StateFlow<TroubleshootingState> = state.asStateFlow()
    /**
     * Set on each update call and null before the first one, so broadcasts that arrive earlier
     * trigger nothing.
     */
    private var lastDeviceId: String? = null

    // Re-runs the checks for the last device when the monitor state or the exact alarm permission changes.
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                broadcasts.serviceStartedAction,
                broadcasts.serviceStoppedAction,
                "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED" -> {
                    lastDeviceId?.let { update(it) }
                }
            }
        }
    }

    /**
     * A custom getter, so each read returns the current remote config value rather than one
     * captured when the view model was built.
     */
    val helpUrl get() = remoteConfig.questionsUrl

    fun registerReceiver() {
        // The exact alarm permission broadcast exists only from Android 12 (API 31, S), so that
        // registration is skipped on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            broadcastRegistry.registerExactAlarmReceiver(statusReceiver)
        }
        broadcastRegistry.registerPurchaseReceiver(statusReceiver)
    }

    /**
     * The one receiver object serves both registrations, so a single unregister call covers it.
     */
    fun unregisterReceiver() {
        broadcastRegistry.unregisterReceiver(statusReceiver)
    }

    override fun onCleared() {
        // Detaches the listener that update adds for wearables, so no reply is handled after the
        // view model is cleared.
        wearableMessageClient.removeListener(this)
        super.onCleared()
    }

    /**
     * Only logs an analytics event for the tapped action and performs no navigation itself. Every
     * link tap logs the same FAQ event, whatever its URL.
     */
    fun handleAction(action: TroubleshootingAction) {
        when (action) {
            is TroubleshootingAction.OpenLinkAction -> {
                analytics.logEvents(
                    TroubleshootingEvents.troubleshootingFaqClicked()
                )
            }

            else -> {
                // Any action without a listed event maps to null, so nothing is logged for it.
                when (action) {
                    TroubleshootingAction.AccuracySettings -> TroubleshootingEvents.troubleshootingAccuracySettingClicked()
                    TroubleshootingAction.PowerManagement -> TroubleshootingEvents.troubleshootingPowerMgmtClicked()
                    TroubleshootingAction.NotificationPermission -> TroubleshootingEvents.troubleshootingNotifPermissionClicked()
                    TroubleshootingAction.AlarmPermission -> TroubleshootingEvents.troubleshootingAlarmPermissionClicked()
                    TroubleshootingAction.RestartMonitor -> TroubleshootingEvents.troubleshootingRestartMonitorClicked()
                    TroubleshootingAction.ReviewMonitorSettings -> TroubleshootingEvents.troubleshootingReviewMonitorSettings()
                    TroubleshootingAction.ChangeMonitorInterval -> TroubleshootingEvents.troubleshootingChangeMonitorInterval()
                    TroubleshootingAction.OpenSettingsAction -> TroubleshootingEvents.troubleshootingOpenAppSettings()
                    else -> null
                }?.let {
                    analytics.logEvents(it)
                }
            }
        }
    }

    /**
     * For example, the local node id gives Ready with the app settings button. A wearable id gives
     * WaitingForWatch until the watch replies. Any other id gives DeviceNotSupported.
     */
    fun update(deviceId: String) {
        lastDeviceId = deviceId
        // On the local path the previous state stays visible until the coroutine finishes, because
        // Loading is not set again here.
        if (deviceId == appConfig.localNodeId) {
            viewModelScope.launch(Dispatchers.IO) {
                val batteryState = batteryLogRepository.getBatteryState(deviceId)
                // StateFlow values may be set from any thread, so the state can be updated
                // directly from the IO dispatcher.
                state.update {
                    TroubleshootingState.Ready(
                        data = localDeviceMapper.buildReport(deviceId, batteryState),
                        showAppSettingsButton = true
                    )
                }
                // Logged only after the report is built; an exception from getBatteryState or
                // buildReport ends the coroutine before this point.
                analytics.logEvents(
                    TroubleshootingEvents.troubleshootingHandheldCheck()
                )
            }
        } else {
            if (deviceConnectionRegistry.getSource(deviceId) == DeviceSource.Wearable) {
                // The watch answers in onMessageReceived.
                wearableMessageClient.addListener(this)
                wearableInteractor.sendMonitorStatusChecksPathToNode(deviceId)
                // Set right after the request is sent; onMessageReceived later replaces it with
                // Ready or WatchUpdateRequired.
                state.update { TroubleshootingState.WaitingForWatch }
            } else {
                state.update { TroubleshootingState.DeviceNotSupported }
            }
        }
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        AppLog.logWearable("Received data from wearable")
        // Only a reply on the status-checks path from the node asked last counts. Once update
        // targets another device, replies from the earlier one are ignored.
        if (messageEvent.path == wearablePaths.monitorStatusChecksPath &&
            messageEvent.sourceNodeId == lastDeviceId
        ) {
            try {
                if (AppLog.isMscLoggingEnabled()) {
                    AppLog.logWearable("Data: " + messageEvent.data)
                }
                val data: ByteArray = messageEvent.data
                val externalData = ExternalDeviceMonitorStatusChecks.fromJsonBytes(data)
                // A null parse result is treated like a failure, and the watch is shown as needing
                // an update.
                if (externalData == null) {
                    state.update { TroubleshootingState.WatchUpdateRequired }
                    // Returning here skips the wearable-check event, so that event is logged only
                    // for a mapped reply or a caught exception.
                    return
                }
                state.update {
                    TroubleshootingState.Ready(
                        data = wearableDeviceMapper.map(externalData),
                        showAppSettingsButton = false
                    )
                }
            } catch (e: Exception) {
                analytics.logException(e)
                AppLog.logMsc("Error receiving data: " + e.message, e)
                state.update { TroubleshootingState.WatchUpdateRequired }
            }
            analytics.logEvents(
                TroubleshootingEvents.troubleshootingWearableCheck()
            )
        }
    }

    /**
     * Maps each UI action to its TroubleshootingAction. As written, BackAction is recorded as
     * ReviewMonitorSettings and BillingAction as ChangeMonitorInterval.
     */
    fun trackAction(action: TroubleshootingUiAction) {
        when (action) {
            TroubleshootingUiAction.AccuracyAction -> TroubleshootingAction.AccuracySettings
            TroubleshootingUiAction.BatteryOptimisationAction -> TroubleshootingAction.PowerManagement
            TroubleshootingUiAction.NotificationAction -> TroubleshootingAction.NotificationPermission
            TroubleshootingUiAction.ExactAlarmAction -> TroubleshootingAction.AlarmPermission
            TroubleshootingUiAction.RestartServiceAction -> TroubleshootingAction.RestartMonitor
            TroubleshootingUiAction.BackAction -> TroubleshootingAction.ReviewMonitorSettings
            TroubleshootingUiAction.BillingAction -> TroubleshootingAction.ChangeMonitorInterval
            TroubleshootingUiAction.SettingsAction -> TroubleshootingAction.OpenSettingsAction
            is TroubleshootingUiAction.OpenLinkAction -> TroubleshootingAction.OpenLinkAction(action.url)
            // Close has no matching action, so the null result skips handleAction and nothing is
            // logged.
            TroubleshootingUiAction.CloseAction -> null
        }?.let { handleAction(it) }
    }
}
