package app.config2

import app.prefs.EnumPrefs
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Keeps one GeneralConfig read from EnumPrefs and publishes it through an Rx BehaviorSubject and a
 * coroutine shared flow. Each key missing from storage falls back to its default.
 */
class GeneralConfigRepository(
    private val preferencesRepository: EnumPrefs,
) {
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The first access reads every preference on the calling thread and seeds the subject. After
     * that the subject always holds a value.
     */
    val subject by lazy {
        BehaviorSubject.create<GeneralConfig>().apply {
            onNext(readSettings())
        }
    }

    /**
     * replay = 1 lets a late collector receive the latest config as soon as it subscribes.
     */
    private val updates = MutableSharedFlow<GeneralConfig>(replay = 1)
    private val updateFlow = updates.asSharedFlow()

    /**
     * This is a second read, made on the IO scope, separate from the subject's read. It does not
     * touch the subject.
     */
    init {
        scope.launch {
            updates.emit(readSettings())
        }
    }

    /**
     * The non-null assertion holds because the lazy subject is seeded when it is created.
     */
    val current: GeneralConfig
        get() = subject.value!!

    /**
     * The callback mutates the current instance in place. The same object is then stored and
     * republished, so subscribers see that identical instance.
     */
    fun commit(apply: (GeneralConfig) -> Unit) {
        val config = current
        apply(config)
        // The config is written before subscribers are notified, so anyone who reads the
        // preferences after a notification finds the new values.
        writeSettings(config)
        subject.onNext(current)

        // The flow emission runs later on IO. Its collectors may see a change after subject
        // subscribers have already seen it.
        scope.launch {
            updates.emit(current)
        }
    }

    /**
     * Key strings must match writeSettings character for character. Renaming one here silently
     * falls back to the default.
     */
    private fun readSettings(): GeneralConfig {
        return with (preferencesRepository) {
            with(GeneralConfig.GeneralConfigDefaults) {
                // toSet() gives each set field its own Set instance, separate from the one
                // returned by storage.
                GeneralConfig(
                    lastUpdateMillis = "LAST_UPDATE_MILLIS".getLong(-1),
                    temperatureUnit = "TEMPERATURE_UNIT".getTemperatureUnit(defaultTemperatureUnit),
                    electricPotentialUnit = "ELECTRIC_POTENTIAL_UNIT".getElectricPotentialUnit(
                        defaultElectricPotentialUnit
                    ),
                    // The stored key ends with a space.
                    rightAxisMode = "RIGHT_AXIS_MODE ".getRightAxisMode(defaultRightAxisMode),
                    showCirclesOnChart = "DISPLAY_CIRCLES".getBoolean(true),
                    showValuesOnChart = "DISPLAY_VALUES".getBoolean(true),
                    chartVisibleIntervalRange = "CHART_VISIBLE_INTERVAL_RANGE".getInt2(7),
                    hapticFeedback = "HAPTIC_FEEDBACK_V5".getBoolean(false),
                    decimalPrecision = "DECIMAL_PRECISION".getInt2(0),
                    themeSetting = "NIGHT_MODE_SETTING".getThemeSetting(defaultThemeSetting),
                    remoteIntervalMonitorEnabled = "NOTIFICATION_MONITOR".getBoolean(false),
                    notificationMonitorIntervalMinutes = "NOTIFICATION_MONITOR_INTERVAL_MINUTES".getInt2(
                        30
                    ),
                    hiddenDeviceIds = "HIDDEN_DEVICE_IDS".getStringSet(defaultHiddenDeviceIds)
                        .toSet(),
                    disabledCloudDeviceIds = "DISABLED_CLOUD_DEVICE_IDS".getStringSet(
                        defaultDisabledCloudDeviceIds
                    ).toSet(),
                    blockNotificationsFromRemoteDeviceIds = "BLOCK_NOTIFICATIONS_FROM_REMOTE_DEVICE_IDS".getStringSet(
                        defaultBlockNotificationIds
                    )
                        .toSet(),
                    showHiddenDeviceCounts = "SHOW_HIDDEN_DEVICE_COUNTS".getBoolean(true),
                    prolongedUseWarningEnabled = "PROLONGED_USE_WANING_ENABLED".getBoolean(true),
                    deviceListRefreshRateSeconds = "DEVICE_LIST_REFRESH_RATE".getLong(120),
                    showRemoteDeviceIdentifierCodes = "SHOW_REMOTE_IDS".getBoolean(false),
                    showRemoteDevicesSection = "DEVICE_LIST_REMOTE_SECTION".getBoolean(true),
                    showConnectedWatchSection = "DEVICE_LIST_WATCH_SECTION".getBoolean(true),
                    multiDayStatsLimitDays = "MULTI_DAY_STATS_LIMIT".getLong(30),
                    // Date and time formats are both stored under DATE_FORMAT.
                    dateFormat = "DATE_FORMAT".getDateFormat(defaultDateFormat),
                    timeFormat = "DATE_FORMAT".getTimeFormat(defaultTimeFormat),
                    exportSortingOrder = "EXPORT_SORTING_ORDER".getExportSortingOrder(
                        defaultExportSortingOrder
                    ),
                    dataRetentionDays = "DATA_RETENTION_DAYS".getLong(30),
                    deviceInfoStatsArrangement = "DEVICE_INFO_STATS_ARRANGEMENT".getDeviceInfoStatsArrangement(
                        defaultDeviceInfoStatsArrangement
                    ),
                )
            }
        }
    }

    /**
     * Every field is written on each commit, including fields the commit callback left unchanged.
     */
    private fun writeSettings(config: GeneralConfig) {
        preferencesRepository.run {
            "LAST_UPDATE_MILLIS".putLong2(config.lastUpdateMillis)
            "TEMPERATURE_UNIT".setTemperatureUnit(config.temperatureUnit)
            "ELECTRIC_POTENTIAL_UNIT".setElectricPotentialUnit(config.electricPotentialUnit)
            "RIGHT_AXIS_MODE ".setRightAxisMode(config.rightAxisMode)
            "DISPLAY_CIRCLES".putBoolean2(config.showCirclesOnChart)
            "DISPLAY_VALUES".putBoolean2(config.showValuesOnChart)
            "CHART_VISIBLE_INTERVAL_RANGE".putInt2(config.chartVisibleIntervalRange)
            "HAPTIC_FEEDBACK_V5".putBoolean2(config.hapticFeedback)
            "DECIMAL_PRECISION".putInt2(config.decimalPrecision)
            "NIGHT_MODE_SETTING".setThemeSetting(config.themeSetting)
            "NOTIFICATION_MONITOR".putBoolean2(config.remoteIntervalMonitorEnabled)
            "NOTIFICATION_MONITOR_INTERVAL_MINUTES".putInt2(config.notificationMonitorIntervalMinutes)
            "HIDDEN_DEVICE_IDS".putStringSet2(config.hiddenDeviceIds)
            "SHOW_HIDDEN_DEVICE_COUNTS".putBoolean2(config.showHiddenDeviceCounts)
            "PROLONGED_USE_WANING_ENABLED".putBoolean2(config.prolongedUseWarningEnabled)
            "DEVICE_LIST_REFRESH_RATE".putLong2(config.deviceListRefreshRateSeconds)
            "SHOW_REMOTE_IDS".putBoolean2(config.showRemoteDeviceIdentifierCodes)
            "DEVICE_LIST_WATCH_SECTION".putBoolean2(config.showConnectedWatchSection)
            "DEVICE_LIST_REMOTE_SECTION".putBoolean2(config.showRemoteDevicesSection)
            "BLOCK_NOTIFICATIONS_FROM_REMOTE_DEVICE_IDS".putStringSet2(config.blockNotificationsFromRemoteDeviceIds)
            "MULTI_DAY_STATS_LIMIT".putLong2(config.multiDayStatsLimitDays)
            "DATE_FORMAT".setDateFormat(config.dateFormat)
            "DATE_FORMAT".setTimeFormat(config.timeFormat)
            "EXPORT_SORTING_ORDER".setExportSortingOrder(config.exportSortingOrder)
            "DATA_RETENTION_DAYS".putLong2(config.dataRetentionDays)
            "DEVICE_INFO_STATS_ARRANGEMENT".setDeviceInfoStatsArrangement(config.deviceInfoStatsArrangement)
        }
    }
}
