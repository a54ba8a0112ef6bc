/*
 * Loads a device's battery logs into a chart state and keeps the chosen stats arrangement for the
 * device info screen. loadChartData asks the device repository for a log, then watches the
 * per-device log states; once this device's state is Ready, it reads logs from the battery
 * repository and publishes Loaded or Empty through chartState. refreshIfStale reruns that load
 * when the shown log is older than the remote-config interval, ignoring its first call.
 * selectArrangement persists the choice, logs an analytics event and republishes arrangement,
 * using the stack page count stored in app preferences.
 */
package com.belverel.sw.ion.ui_v2.device_info.chart

import analytics.AnalyticsTracker
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.events.ConfigEvents
import battery.BatteryLog
import app.battery.repository.SuspendBatteryStateRepository
import app.config.AppPreferences
import app.config2.DeviceInfoStatsArrangement
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.devicedata.CombinedDeviceDataRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import app.remoteconfig.RemoteConfigManager
import app.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class ChartAndTickerViewModel internal constructor(
    private val generalConfigRepository: GeneralConfigRepository,
    private val logRepository: SuspendBatteryStateRepository,
    private val deviceDataRepository: CombinedDeviceDataRepository,
    private val appConfig: AppPreferences,
    private val remoteConfig: RemoteConfigManager,
    private val analytics: AnalyticsTracker,
) : ViewModel() {

    private var selectedDeviceId: String? = null

    /**
     * Holds the running load so that a new loadChartData call can cancel it, which keeps only one
     * collector of logStatesFlow active at a time.
     */
    private var loadJob: Job? = null

    /**
     * Starts as Loading with the config read at construction, so observers have a value before any
     * log arrives.
     */
    private val mutableChartState =
        MutableStateFlow<ChartState>(ChartState.Loading(currentConfig()))
    val chartState = mutableChartState.asStateFlow()

    private val mutableArrangement =
        MutableStateFlow(ChartArrangement.create(currentConfig().deviceInfoStatsArrangement, appConfig.getDeviceInfoStatsPage()))
    val arrangement = mutableArrangement.asStateFlow()

    /**
     * Makes refreshIfStale ignore its first call and check staleness only on later calls.
     */
    private var isFirstLoad = true

    private fun currentConfig(): GeneralConfig = generalConfigRepository.current

    /**
     * Converts the remote interval to milliseconds, so an interval of 15 minutes gives 900000.
     */
    private fun staleThresholdMillis() =
        TimeUnit.MINUTES.toMillis(remoteConfig.deviceInfoScreenUpdateIntervalMinutes)

    fun loadChartData(deviceId: String) {
        selectedDeviceId = deviceId
        // Cancels any earlier load, so states collected for a previously selected device can no
        // longer overwrite the chart.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            // We have to ask the device to send logs.
            deviceDataRepository.requestDeviceBatteryLog(deviceId)
            // collectLatest abandons work on an older map when a newer one arrives, and any state
            // other than Ready leaves the current chart state unchanged.
            deviceDataRepository.logStatesFlow.collectLatest { states ->
                val logState = states[deviceId]
                AppLog.logWidget(message = "Log status ${logState?.javaClass?.simpleName}")
                if (states.containsKey(deviceId) && logState is CombinedDeviceDataRepository.LogState.Ready) {
                    // And when it sends them, we display them.
                    val todayBatteryLog = logRepository.getLatestLog(deviceId)
                    // A latest log with at least two entries is shown beside the log just before
                    // it; otherwise the code falls back to the full list of logs.
                    val newState = if (todayBatteryLog != null && todayBatteryLog.entryCount() > 1) {
                        val previousBatteryLog = logRepository.getLogBefore(deviceId,
                            todayBatteryLog.timestampMillis())
                        ChartState.Loaded(currentConfig(), todayBatteryLog, previousBatteryLog)
                    } else {
                        val logs = logRepository.getLogs(deviceId)
                        // At least two logs are needed, so with one log or none the chart becomes
                        // Empty.
                        if (logs != null && logs.size > 1) {
                            // The comparator sorts newest first, so index 0 is the latest log and
                            // index 1 is the log compared against it.
                            val sortedLogs = logs.sortedWith(LogTimeComparator())
                            if (sortedLogs.isEmpty()) {
                                ChartState.Empty(currentConfig())
                            } else {
                                val latestLog = sortedLogs.first()
                                val comparisonLog = sortedLogs.getOrNull(1)
                                ChartState.Loaded(currentConfig(), latestLog, comparisonLog)
                            }
                        } else {
                            ChartState.Empty(currentConfig())
                        }
                    }
                    mutableChartState.update { newState }
                }
            }
        }
    }

    /**
     * Only persists the count; the arrangement flow picks it up the next time
     * ChartArrangement.create runs, either at construction or in selectArrangement.
     */
    fun setStackCount(count: Int) {
        appConfig.setDeviceInfoStatsPage(count)
    }

    fun refreshIfStale(deviceId: String) {
        if (isFirstLoad) {
            isFirstLoad = false
        } else {
            when (val state = mutableChartState.value) {
                is ChartState.Loaded -> {
                    // Reloads once the shown log is older than the threshold: a log created 20
                    // minutes ago with a 15-minute interval triggers a reload.
                    if (Clock.nowMillis() - state.todayBatteryLog.createdAtMillis() > staleThresholdMillis()) {
                        loadChartData(deviceId)
                    }
                }
                else -> {
                    // Still loading or empty, don't refresh.
                }
            }
        }
    }

    fun selectArrangement(selection: DeviceInfoStatsArrangement) {
        // Persists the selection in the general config before the analytics event and the
        // republished arrangement.
        generalConfigRepository.commit { it.deviceInfoStatsArrangement = selection }
        analytics.logEvents(ConfigEvents.deviceInfoStatsArrangement(selection))
        mutableArrangement.update { ChartArrangement.create(selection, appConfig.getDeviceInfoStatsPage()) }
    }

    private class LogTimeComparator : Comparator<BatteryLog> {
        override fun compare(o1: BatteryLog, o2: BatteryLog): Int {
            // Sort in descending order (newest first).
            return compareValues(o2.timestampMillis(), o1.timestampMillis())
        }
    }

}
