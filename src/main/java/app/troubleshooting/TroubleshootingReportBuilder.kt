/*
 * Builds a per-device troubleshooting report by running a fixed set of checks, each reading
 * monitor config, permissions, remote-config thresholds or system state and turning the outcome
 * into a TroubleshootingModel with a title, body, checked items and an optional button action.
 * buildReport is the only public entry point: it collects six check models, passes them to
 * summarizeOverview, which counts HeadingItem entries as problems and StepItem entries as
 * warnings, and then uses those counts to choose between a staleness item and the summary item.
 * The uptime model is added only after counting, so it never affects the summary. The builder
 * keeps no mutable state and re-queries its collaborators on every call.
 */
package app.troubleshooting

import battery.BatteryState
import app.devices.DeviceDirectory
import app.time.TimeFormatter
import analytics.AnalyticsTracker
import android.content.Context
import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
import app.scheduling2.ExactAlarmChecker
import app.scheduling2.NotificationPermissionChecker
import auth2.GoogleSignInService
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingAction
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingModel
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingModel.ButtonAction
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingModel.TroubleshootingItem
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingResult
import app.time.Clock
import accuracy.AccuracyMode

/**
 * analytics is used only to log a failed battery-optimization query, and widgetMonitor only to ask
 * whether widgets are running.
 */
class TroubleshootingReportBuilder(
    private val context: Context,
    private val notificationsPermissionUtil: NotificationPermissionChecker,
    private val alarmManagerPermissionUtil: ExactAlarmChecker,
    private val monitorConfigRepository: MonitorConfigStore,
    private val appConfigRepository: AppPreferences,
    private val cloudAuth: GoogleSignInService,
    private val widgetMonitor: DeviceDirectory,
    private val remoteConfig: RemoteConfigManager,
    private val analytics: AnalyticsTracker,
) {

    /**
     * In Highest mode, a granted exact-alarm permission yields a tip, while a missing one yields a
     * HeadingItem that summarizeOverview counts as a problem. Every other mode yields a tip. The
     * leading WarningItem is never counted, and the open-app-details button is attached whatever
     * the result.
     */
    private fun buildPriorityItem(deviceId: String): TroubleshootingModel {
        val monitorConfig = monitorConfigRepository.getConfig(deviceId)
        // The accuracy mode's labelRes is resolved first, so its text is inserted as the format
        // argument.
        val monitorAccuracyIssueItem = TroubleshootingItem.WarningItem(context.getString(R.string.troubleshoot_mw_accuracy, context.getString(monitorConfig.periodicMonitorAccuracyMode.labelRes)))

        val checkItems = when(monitorConfig.periodicMonitorAccuracyMode) {
            AccuracyMode.Highest -> {
                if (isAlarmPermissionGranted()) {
                    listOf(
                        monitorAccuracyIssueItem,
                        TroubleshootingItem.TipItem(context.getString(R.string.troubleshoot_mw_accuracy_highest_4))
                    )
                } else {
                    listOf(
                        monitorAccuracyIssueItem,
                        TroubleshootingItem.HeadingItem(context.getString(R.string.grant_permission_alarm_4))
                    )
                }
            }
            else -> listOf(
                monitorAccuracyIssueItem,
                TroubleshootingItem.TipItem(context.getString(R.string.troubleshoot_mw_accuracy_highest_5))
            )
        }

        val buttonAction = ButtonAction(context.getString(R.string.open_app_detail), TroubleshootingAction.OpenAppDetails)

        return TroubleshootingModel(
            context.getString(R.string.grant_permission_alarm_1),
            context.getString(R.string.grant_permission_alarm_2),
            checkItems,
            buttonAction
        )
    }

    /**
     * When optimization is not ignored, the result is a StepItem, which counts as one warning,
     * plus a button that requests the exemption. When it is ignored, the result is a tip with no
     * button.
     */
    private fun buildBatteryOptimizationItem(): TroubleshootingModel {
        val isBatteryOptimizationIgnored = isBatteryOptimizationIgnored()
        val checkItem = if (isBatteryOptimizationIgnored) {
            TroubleshootingItem.TipItem(context.getString(R.string.battery_optimization_on_3))
        } else {
            TroubleshootingItem.StepItem(context.getString(R.string.battery_optimization_off_3))
        }
        val checkedItems = listOf(checkItem)

        val buttonAction = if (!isBatteryOptimizationIgnored) ButtonAction(context.getString(R.string.open_app_detail), TroubleshootingAction.RequestBatteryOptimization) else null

        return TroubleshootingModel(
            context.getString(R.string.battery_optimization),
            context.getString(R.string.battery_optimization_2),
            checkedItems,
            buttonAction
        )
    }

    /**
     * Readings under an hour old show their age in whole minutes through integer division. For
     * example, 1,530,000 ms gives 25. Older readings give a StepItem with the formatted timestamp,
     * and a null state gives a HeadingItem. buildReport calls this after summarizing, so none of
     * these count.
     */
    private fun buildLastUpdateItem(batteryState: BatteryState?): TroubleshootingItem {
        return if (batteryState != null) {
            val ageMs = Clock.now() - batteryState.timestamp
            // 60 * 60 * 1000 is 3,600,000 ms. At exactly that age this branch picks the StepItem,
            // while buildStaleItem's strict > does not yet treat the reading as stale.
            if (ageMs < 60 * 60 * 1000) {
                TroubleshootingItem.TipItem(context.getString(R.string.status_recent_update_3, ageMs / 60_000))
            } else {
                TroubleshootingItem.StepItem(context.getString(R.string.status_recent_update_4, TimeFormatter.format(batteryState.timestamp)))
            }
        } else {
            TroubleshootingItem.HeadingItem(context.getString(R.string.status_recent_update_5))
        }
    }

    private fun buildUptimeItem(): TroubleshootingModel {
        // Subtracting the time since boot from the current time estimates when the device booted.
        // For example, an elapsedRealtime of 7,200,000 ms gives a moment two hours before now.
        val systemTimeBaseline = Clock.now() - android.os.SystemClock.elapsedRealtime()
        val checkedItems = listOf(TroubleshootingItem.WarningItem(
            context.getString(R.string.status_uptime_info, TimeFormatter.format(systemTimeBaseline))
        ))
        return TroubleshootingModel(
            context.getString(R.string.title_uptime),
            context.getString(R.string.subtitle_uptime),
            checkedItems,
            null
        )
    }

    private fun isAlarmPermissionGranted(): Boolean {
        return alarmManagerPermissionUtil.canScheduleExactAlarms2()
    }

    /**
     * buildNotificationsItem calls this twice, so the permission is read once for the item and
     * again for the button.
     */
    private fun isNotificationsPermissionGranted(): Boolean {
        return notificationsPermissionUtil.areNotificationsEnabled()
    }

    /**
     * Both thresholds are read from remote config on every call, and buildIntervalItem calls each
     * several times within one check.
     */
    private fun getRemoteMaxThreshold() = remoteConfig.imRecommendedMaximumIntervalMinutes
    private fun getRemoteMinThreshold() = remoteConfig.imRecommendedMinimumIntervalMinutes


    /**
     * The range check is inclusive at both ends. With min 15 and max 60, intervals of 15 and 60
     * give a tip. An interval of 10 gives two StepItems, for out of range and for too low. An
     * interval of 90 gives one StepItem. A disabled periodic monitor adds a HeadingItem, which
     * counts as a problem.
     */
    private fun buildIntervalItem(
        deviceId: String,
    ): TroubleshootingModel {
        val monitorConfigState = monitorConfigRepository.getConfig(deviceId)
        val currentPollIntervalMinutes = monitorConfigState.monitorIntervalMinutes

        val isCurrentPollIntervalInRange =
            currentPollIntervalMinutes >= getRemoteMinThreshold() && currentPollIntervalMinutes <= getRemoteMaxThreshold()

        val recommendedRangeItem = if (isCurrentPollIntervalInRange) {
            TroubleshootingItem.TipItem(
                context.getString(R.string.status_interval_6, currentPollIntervalMinutes, getRemoteMinThreshold(), getRemoteMaxThreshold())
            )
        } else {
            TroubleshootingItem.StepItem(
                context.getString(R.string.status_interval_2, currentPollIntervalMinutes, getRemoteMinThreshold(), getRemoteMaxThreshold())
            )
        }

        val tooLowItem = if (currentPollIntervalMinutes < getRemoteMinThreshold()) {
            TroubleshootingItem.StepItem(
                context.getString(R.string.status_interval_3)
            )
        } else {
            null
        }

        val statusItem = if (monitorConfigState.periodicMonitorEnabled) {
            TroubleshootingItem.TipItem(context.getString(R.string.status_interval_1))
        } else {
            TroubleshootingItem.HeadingItem(context.getString(R.string.status_interval_4))
        }

        // Items appear in the order status, range, too-low, and listOfNotNull drops the too-low
        // item when it is null.
        val checkedItems = listOfNotNull(statusItem, recommendedRangeItem, tooLowItem)

        // A disabled monitor takes precedence, so the restart-monitor button appears only when
        // monitoring is enabled and the interval falls outside the range.
        val buttonAction = if (!monitorConfigState.periodicMonitorEnabled) {
            ButtonAction(context.getString(R.string.open_app_detail), TroubleshootingAction.OpenMonitorSettings)
        } else if (!isCurrentPollIntervalInRange) {
            ButtonAction(context.getString(R.string.status_interval_5), TroubleshootingAction.RestartMonitor)
        } else {
            null
        }

        return TroubleshootingModel(
            title = context.getString(R.string.status_interval_7),
            body = context.getString(R.string.status_interval_8),
            checkedItems = checkedItems,
            buttonAction = buttonAction
        )
    }

    /**
     * A missing start time gives a HeadingItem, which counts as a problem. A recorded one gives an
     * uncounted WarningItem. The auto-restart hours are passed as a string, and the
     * restart-service button is always offered.
     */
    private fun buildSyncTimeItem(deviceId: String): TroubleshootingModel {
        val monitorConfigState = monitorConfigRepository.getConfig(deviceId)
        val lastSyncTimestamp = appConfigRepository.getCmsStartTime()

        val checkedItems = listOf(
            if (lastSyncTimestamp != null) {
                TroubleshootingItem.WarningItem(context.getString(R.string.last_cms_start, TimeFormatter.format(lastSyncTimestamp)))
            } else {
                TroubleshootingItem.HeadingItem(context.getString(R.string.no_cms_start_recorded))
            },
            TroubleshootingItem.TipItem(
                context.getString(R.string.troubleshoot_cms, monitorConfigState.monitorServiceAutoRestartHours.toString())
            )
        )

        val buttonAction = ButtonAction(context.getString(R.string.restart_service), TroubleshootingAction.RestartService)

        return TroubleshootingModel(
            title = context.getString(R.string.troubleshoot_info_cms_title),
            body = context.getString(R.string.troubleshoot_info_cms_content),
            buttonAction = buttonAction,
            checkedItems = checkedItems
        )
    }

    private fun buildNotificationsItem(): TroubleshootingModel {
        val checkItem = if (isNotificationsPermissionGranted())
            TroubleshootingItem.TipItem(context.getString(R.string.troubleshoot_mw_accuracy_highest_4))
        else
            TroubleshootingItem.HeadingItem(context.getString(R.string.grant_permission_notification_3))

        val checkedItems = listOf(checkItem)

        // The button appears only while the permission is missing. The tip case above therefore
        // never has a button.
        val buttonAction = if (!isNotificationsPermissionGranted()) ButtonAction(context.getString(R.string.value_grant), TroubleshootingAction.RequestNotificationPermission) else null

        return TroubleshootingModel(
            context.getString(R.string.permission_change_detection),
            context.getString(R.string.permission_change_detection_content),
            checkedItems,
            buttonAction
        )
    }

    /**
     * Only HeadingItem and StepItem are counted. TipItem and WarningItem entries are ignored. For
     * example, one heading and two steps give the combined summary with arguments 1 and 2. Any
     * problem makes the summary a HeadingItem, warnings alone make it a StepItem, and no problems
     * or warnings give a tip.
     */
    private fun summarizeOverview(models: List<TroubleshootingModel>): OverviewResult {
        val allItems = buildList {
            models.forEach { addAll(it.checkedItems) }
        }

        var problemCount = 0
        var warningCount = 0

        allItems.forEach { item ->
            if (item is TroubleshootingItem.HeadingItem) problemCount++
            if (item is TroubleshootingItem.StepItem) warningCount++
        }

        val overviewItem = if (warningCount > 0 && problemCount > 0) {
            TroubleshootingItem.HeadingItem(context.getString(R.string.status_summary_multiple, problemCount, warningCount))
        } else if (problemCount > 0) {
            TroubleshootingItem.HeadingItem(context.getString(R.string.status_summary_problem, problemCount))
        } else if (warningCount > 0) {
            TroubleshootingItem.StepItem(context.getString(R.string.status_summary_warning, warningCount))
        } else {
            TroubleshootingItem.TipItem(context.getString(R.string.status_summary_ok))
        }

        return OverviewResult(warningCount, problemCount, overviewItem)
    }

    /**
     * This returns a replacement for the summary only when every check passed and the last reading
     * is older than an hour. For example, all checks passing with a reading two hours old gives a
     * StepItem. In every other case it returns null, and buildReport keeps the summary item.
     */
    private fun buildStaleItem(
        overview: OverviewResult,
        batteryState: BatteryState?
    ): TroubleshootingItem? {
        // A null batteryState exits at once through the elvis return, so a missing reading never
        // counts as stale here.
        val staleness = batteryState?.let { Clock.now() - it.timestamp } ?: return null
        // No reading for more than an hour counts as stale
        val isStale = staleness > 60 * 60 * 1000

        return if (overview.warningCount == 0 && overview.problemCount == 0 && isStale) {
            TroubleshootingItem.StepItem(context.getString(R.string.status_summary_ok_but_not_reported))
        } else null
    }

    /**
     * If the PowerManager lookup or query throws, the exception is logged and the result is
     * treated as ignored. The check then shows a tip and offers no button.
     */
    private fun isBatteryOptimizationIgnored(): Boolean {
        return try {
            val powerManager = context.getSystemService(android.content.Context.POWER_SERVICE) as android.os.PowerManager
            powerManager.isIgnoringBatteryOptimizations(context.packageName)
        } catch (e: Exception) {
            analytics.logException(e)
            true
        }
    }

    /**
     * The component list is used only for emptiness, never for its names. The cloud listener is
     * added only when it is enabled and the user is signed in. An empty list adds a StepItem and
     * takes button precedence with open-monitor-settings. A service that is not running adds a
     * HeadingItem, and the restart-service button appears only if some component is active.
     */
    private fun buildServiceItem(deviceId: String): TroubleshootingModel {
        val monitorConfigState = monitorConfigRepository.getConfig(deviceId)
        // The running state comes from a static query on the service class, not from the config
        // store.
        val isServiceCurrentlyRegistered = com.belverel.sw.ion.service.EM5CombinedMonitorService.isRunning()

        val problematicComponents = buildList {
            if (monitorConfigState.periodicMonitorEnabled) add(context.getString(R.string.periodic_work))
            if (monitorConfigState.chargeMonitorEnabled) add(context.getString(R.string.battery_receiver))
            if (monitorConfigState.liveMonitorEnabled) add(context.getString(R.string.live_monitoring))
            if (monitorConfigState.cloudMonitorEnabled && cloudAuth.isSignedIn()) add(context.getString(R.string.firestore_listener))
            if (widgetMonitor.isRunning()) add(context.getString(R.string.widgets))
        }

        val isProblematicComponentsPresent = problematicComponents.isNotEmpty()
        val nothingActiveItem = if (!isProblematicComponentsPresent) {
            TroubleshootingItem.StepItem(
                context.getString(R.string.status_service_2)
            )
        } else {
            null
        }

        val serviceStatusItem = if (isServiceCurrentlyRegistered) {
            TroubleshootingItem.TipItem(context.getString(R.string.status_service_5))
        } else {
            TroubleshootingItem.HeadingItem(context.getString(R.string.status_service_4))
        }

        val checkedItems = listOfNotNull(serviceStatusItem, nothingActiveItem)

        val buttonAction = if (!isProblematicComponentsPresent) {
            ButtonAction(context.getString(R.string.open_app_detail), TroubleshootingAction.OpenMonitorSettings)
        } else if (!isServiceCurrentlyRegistered) {
            ButtonAction(context.getString(R.string.restart_service_2), TroubleshootingAction.RestartService)
        } else {
            null
        }

        return TroubleshootingModel(
            title = context.getString(R.string.status_service_summary),
            body = context.getString(R.string.status_service_summary_2),
            buttonAction = buttonAction,
            checkedItems = checkedItems
        )
    }

    /**
     * The order of this list is the display order of the troubleshooting models. All six are
     * counted before the uptime model is appended.
     */
    fun buildReport(deviceId: String, batteryState: BatteryState?): TroubleshootingResult {
        val items = buildList {
            add(buildNotificationsItem())
            add(buildServiceItem(deviceId))
            add(buildIntervalItem(deviceId))
            add(buildPriorityItem(deviceId))
            add(buildBatteryOptimizationItem())
            add(buildSyncTimeItem(deviceId))
        }

        val overview = summarizeOverview(items)

        // This needs the counts from summarizeOverview, so it must follow that call.
        val staleItem = buildStaleItem(overview, batteryState)

        // The last-update line always comes first. The second entry is the stale warning when
        // present, otherwise the counted summary.
        val overviewList = listOf(
            buildLastUpdateItem(batteryState),
            staleItem ?: overview.overviewItem
        )

        return TroubleshootingResult(
            overviewItems = overviewList,
            troubleshootingItems = buildList{
                addAll(items)
                add(buildUptimeItem())
            },
        )
    }

    /**
     * The counts are carried alongside the summary item so that buildStaleItem can check that both
     * are zero without recounting.
     */
    private data class OverviewResult(
        val warningCount: Int,
        val problemCount: Int,
        val overviewItem: TroubleshootingItem
    )
}
