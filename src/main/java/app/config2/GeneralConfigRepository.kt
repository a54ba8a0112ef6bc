/*
 * Keeps the general settings in EnumPrefs and serves them as one GeneralConfig object. The first
 * read of subject or current loads every key through readSettings. After that, commit edits that
 * same object, saves it with writeSettings, and republishes it on the Rx BehaviorSubject and on a
 * replaying shared flow. The flow is seeded separately from storage on an IO coroutine at
 * construction. Keys must match exactly between readSettings and writeSettings for values to
 * survive a restart.
 */
package app.config2

import app.prefs.EnumPrefs
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class GeneralConfigRepository(
    private val preferencesRepository: EnumPrefs,
) {
    /**
     * Runs flow emissions on the IO dispatcher, so commit returns without waiting for them.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Built on first access and seeded with the stored settings at that moment, so its value is
     * never empty afterwards; the non-null assertion in current relies on this.
     */
    val subject by lazy {
        BehaviorSubject.create<GeneralConfig>().apply {
            onNext(readSettings())
        }
    }

    /**
     * A replay of 1 hands the latest config to collectors that start later.
     */
    private val updates = MutableSharedFlow<GeneralConfig>(replay = 1)
    private val updateFlow = updates.asSharedFlow()

    init {
        scope.launch {
            updates.emit(readSettings())
        }
    }

    val current: GeneralConfig
        get() = subject.value!!

    /**
     * Passes the current object to apply for in-place edits, then stores it, then notifies
     * subject, so subscribers hear of a change only after it is written. For example, a lambda
     * that sets decimalPrecision to 2 makes putInt2 store 2 under DECIMAL_PRECISION before the
     * emission.
     */
    fun commit(apply: (GeneralConfig) -> Unit) {
        val config = current
        apply(config)
        writeSettings(config)
        // Here current is the same object as config, so subscribers receive the edited instance
        // itself.
        subject.onNext(current)

        // emit suspends, so it is launched on the scope instead of being called from this
        // non-suspending method.
        scope.launch {
            updates.emit(current)
        }
    }

    /**
     * The nested with blocks let the EnumPrefs getters and the GeneralConfigDefaults values be
     * used unqualified. Literal fallbacks apply to keys that were never written, so a fresh
     * install gives lastUpdateMillis -1, chartVisibleIntervalRange 7 and
     * notificationMonitorIntervalMinutes 30. Each string set goes through toSet(), which gives the
     * config its own copy.
     */
    private fun readSettings(): GeneralConfig {
        return with (preferencesRepository) {
            with(GeneralConfig.GeneralConfigDefaults) {
                GeneralConfig(
                    lastUpdateMillis = getLong("LAST_UPDATE_MILLIS", -1),
                    temperatureUnit = getTemperatureUnit("TEMPERATURE_UNIT", defaultTemperatureUnit),
                    electricPotentialUnit = getElectricPotentialUnit("ELECTRIC_POTENTIAL_UNIT",
                        defaultElectricPotentialUnit
                    ),
                    // The stored key ends with a space.
                    rightAxisMode = getAxisMode("RIGHT_AXIS_MODE ", defaultRightAxisMode),
                    showCirclesOnChart = getBoolean("DISPLAY_CIRCLES", true),
                    showValuesOnChart = getBoolean("DISPLAY_VALUES", true),
                    chartVisibleIntervalRange = getInt2("CHART_VISIBLE_INTERVAL_RANGE", 7),
                    hapticFeedback = getBoolean("HAPTIC_FEEDBACK_V5", false),
                    decimalPrecision = getInt2("DECIMAL_PRECISION", 0),
                    themeSetting = getThemeSetting("NIGHT_MODE_SETTING", defaultThemeSetting),
                    remoteIntervalMonitorEnabled = getBoolean("NOTIFICATION_MONITOR", false),
                    notificationMonitorIntervalMinutes = getInt2("NOTIFICATION_MONITOR_INTERVAL_MINUTES",
                        30
                    ),
                    hiddenDeviceIds = getStringSet("HIDDEN_DEVICE_IDS", defaultHiddenDeviceIds)
                        .toSet(),
                    disabledCloudDeviceIds = getStringSet("DISABLED_CLOUD_DEVICE_IDS",
                        defaultDisabledCloudDeviceIds
                    ).toSet(),
                    blockNotificationsFromRemoteDeviceIds = getStringSet("BLOCK_NOTIFICATIONS_FROM_REMOTE_DEVICE_IDS",
                        defaultBlockNotificationIds
                    )
                        .toSet(),
                    showHiddenDeviceCounts = getBoolean("SHOW_HIDDEN_DEVICE_COUNTS", true),
                    prolongedUseWarningEnabled = getBoolean("PROLONGED_USE_WANING_ENABLED", true),
                    deviceListRefreshRateSeconds = getLong("DEVICE_LIST_REFRESH_RATE", 120),
                    showRemoteDeviceIdentifierCodes = getBoolean("SHOW_REMOTE_IDS", false),
                    showRemoteDevicesSection = getBoolean("DEVICE_LIST_REMOTE_SECTION", true),
                    showConnectedWatchSection = getBoolean("DEVICE_LIST_WATCH_SECTION", true),
                    multiDayStatsLimitDays = getLong("MULTI_DAY_STATS_LIMIT", 30),
                    // Date and time formats each have their own key.
                    dateFormat = getAlertLevel("DATE_FORMAT", defaultDateFormat),
                    timeFormat = getAlertType("TIME_FORMAT", defaultTimeFormat),
                    exportSortingOrder = getSortOrder("EXPORT_SORTING_ORDER",
                        defaultExportSortingOrder
                    ),
                    dataRetentionDays = getLong("DATA_RETENTION_DAYS", 30),
                    deviceInfoStatsArrangement = getDeviceInfoStatsArrangement("DEVICE_INFO_STATS_ARRANGEMENT",
                        defaultDeviceInfoStatsArrangement
                    ),
                )
            }
        }
    }

    /**
     * Writes every field under the same key readSettings reads it from, including the trailing
     * space in the axis mode key; any spelling difference would make that setting fall back to its
     * default on the next read.
     */
    private fun writeSettings(config: GeneralConfig) {
        preferencesRepository.run {
            putLong2("LAST_UPDATE_MILLIS", config.lastUpdateMillis)
            setTemperatureUnit("TEMPERATURE_UNIT", config.temperatureUnit)
            setElectricPotentialUnit("ELECTRIC_POTENTIAL_UNIT", config.electricPotentialUnit)
            setAxisMode("RIGHT_AXIS_MODE ", config.rightAxisMode)
            putBoolean2("DISPLAY_CIRCLES", config.showCirclesOnChart)
            putBoolean2("DISPLAY_VALUES", config.showValuesOnChart)
            putInt2("CHART_VISIBLE_INTERVAL_RANGE", config.chartVisibleIntervalRange)
            putBoolean2("HAPTIC_FEEDBACK_V5", config.hapticFeedback)
            putInt2("DECIMAL_PRECISION", config.decimalPrecision)
            setThemeSetting("NIGHT_MODE_SETTING", config.themeSetting)
            putBoolean2("NOTIFICATION_MONITOR", config.remoteIntervalMonitorEnabled)
            putInt2("NOTIFICATION_MONITOR_INTERVAL_MINUTES", config.notificationMonitorIntervalMinutes)
            putStringSet2("HIDDEN_DEVICE_IDS", config.hiddenDeviceIds)
            putBoolean2("SHOW_HIDDEN_DEVICE_COUNTS", config.showHiddenDeviceCounts)
            putBoolean2("PROLONGED_USE_WANING_ENABLED", config.prolongedUseWarningEnabled)
            putLong2("DEVICE_LIST_REFRESH_RATE", config.deviceListRefreshRateSeconds)
            putBoolean2("SHOW_REMOTE_IDS", config.showRemoteDeviceIdentifierCodes)
            putBoolean2("DEVICE_LIST_WATCH_SECTION", config.showConnectedWatchSection)
            putBoolean2("DEVICE_LIST_REMOTE_SECTION", config.showRemoteDevicesSection)
            putStringSet2("BLOCK_NOTIFICATIONS_FROM_REMOTE_DEVICE_IDS", config.blockNotificationsFromRemoteDeviceIds)
            putStringSet2("DISABLED_CLOUD_DEVICE_IDS", config.disabledCloudDeviceIds)
            putLong2("MULTI_DAY_STATS_LIMIT", config.multiDayStatsLimitDays)
            // Date and time formats use the AlertLevel and AlertType setters, matching the getters
            // that readSettings reads them with.
            setAlertLevel("DATE_FORMAT", config.dateFormat)
            setAlertType("TIME_FORMAT", config.timeFormat)
            setSortOrder("EXPORT_SORTING_ORDER", config.exportSortingOrder)
            putLong2("DATA_RETENTION_DAYS", config.dataRetentionDays)
            setDeviceInfoStatsArrangement("DEVICE_INFO_STATS_ARRANGEMENT", config.deviceInfoStatsArrangement)
        }
    }
}
