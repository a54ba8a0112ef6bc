package app.dailysummary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import labels.DeviceInfoLabel
import io.reactivex.rxjava3.disposables.Disposable
import app.time.TimeFormatter
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.ai.storage.AiSummaryStore
import app.battery.repository.SuspendBatteryStateRepository
import app.billing.BillingService
import app.billing3.Feature
import app.callbacks.BatteryMonitor
import app.cloudsync.NotificationSender
import app.config.AppPreferences
import app.di2.ReceiverFlags
import app.extensions.spanOfList
import app.util.runSafely
import app.ext.toCalendar
import app.core.AppLog
import app.weltetro.WelteTroSummaryManager
import app.weltetro.ResourceFormatter
import app.analytics.events.AiDailySummaryEvents
import app.devicedata.ChargeStateSender
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import app.remoteconfig.RemoteConfigManager
import app.report.AiErrorReport
import app.report.ReportMessage
import app.report.SummaryData
import app.report2.AiFeature
import app.report2.AiFeatureGate
import app.report2.BatteryReportBuilder
import app.report2.FeatureAvailability
import app.util.TimeUtils
import app.scheduling2.ExactAlarmChecker
import analytics.AnalyticsTracker
import app.battery5.DeviceInfoSource
import app.battery5.BatteryInfoProvider
import device.DeviceType
import com.belverel.sw.ion.comms.WearablePathMap
import com.belverel.sw.ion.monitors.ai_summary.AIDailySummaryAlarmReceiver
import hashing.Hasher
import battery.BatteryLog
import java.util.Calendar
import java.util.concurrent.TimeUnit
import app.format.SummaryTextFormatter

/**
 * Drives the AI daily battery summary. generateDailySummary checks remote config, subscription and
 * feature availability, then turns recent battery logs into a report, asks for a summary and posts
 * it locally, to a handheld or to the cloud. scheduleDailySummary sets one RTC_WAKEUP alarm aimed
 * at AIDailySummaryAlarmReceiver. Settings are read through getters on every access, so config
 * changes take effect on the next call.
 */
class AIDailySummaryNotificationProcessor(
    private val context: Context,
    private val monitorConfigRepository: MonitorConfigStore,
    private val appConfig: AppPreferences,
    private val remoteConfig: RemoteConfigManager,
    private val analytics: AnalyticsTracker,
    private val permissionUtil: ExactAlarmChecker,
    private val connectionUtility: BatteryMonitor,
    private val notificationManager: NotificationBuilder,
    private val logRepository: SuspendBatteryStateRepository,
    private val fleetChats: WelteTroSummaryManager,
    private val jsonConverter: BatteryReportBuilder,
    private val promptGenerator: ResourceFormatter,
    private val deviceInfoRepository: DeviceInfoSource,
    private val summaryCache: AiSummaryStore,
    private val aiFeatureManager: AiFeatureGate,
    private val billingRepository: BillingService,
    private val wearablePaths: WearablePathMap,
    private val wearableBroadcaster: ChargeStateSender,
    private val localDeviceInfo: BatteryInfoProvider,
    private val cloud: NotificationSender,
) {
    /**
     * Resolved on first use, so building this object never touches the system service.
     */
    private val alarmManager: AlarmManager by lazy {
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }
    /**
     * Built once and reused, so every set call replaces the earlier alarm for this intent, and
     * cancelSummaryAlarm cancels that same alarm.
     */
    private val pendingIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(context, 8888, buildReceiverIntent(), 
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
    
    private val isSummaryEnabled 
        get() = remoteConfig.isAiFeatureSummaryNotificationsEnabled
    /**
     * Despite the name, this is the monitor config's hardware type; its code is used as a string
     * resource id to get the hardware name for prompts and error reports.
     */
    private val currentSummary 
        get() = monitorConfig.hardwareType
    /**
     * Read from aiSummaryNotificationInstructionsId and passed as the maxTokens argument to
     * getSummary and AiErrorReport.
     */
    private val maxTokens 
        get() = remoteConfig.aiSummaryNotificationInstructionsId
    private val isWearableDevice 
        get() = localDeviceInfo.deviceType == DeviceType.Wearable
    private val appId 
        get() = appConfig.localNodeId
    /**
     * Look-back window for reading logs; for example, 48 hours in config gives 172,800,000 ms
     * before now.
     */
    private val dataWindowMillis 
        get() = TimeUnit.HOURS.toMillis(remoteConfig.aiSummaryBatteryLogMaximumHours)
    /**
     * Despite the name, this is the minimum span the logs must cover; for example, 12 hours gives
     * 43,200,000 ms, so logs spanning 10 hours count as insufficient data.
     */
    private val scheduleLeadMillis 
        get() = TimeUnit.HOURS.toMillis(remoteConfig.aiSummaryBatteryLogMinimumHours)
    private val isExactAlarmEnabled 
        get() = remoteConfig.isAiSummaryNotificationScheduleExactAlarms
    /**
     * Each access calls getConfig again, and the callers below never cache the result, so one
     * method may read the config several times.
     */
    private val monitorConfig 
        get() = monitorConfigRepository.getConfig(appId)
    
    /**
     * Forwarding to the handheld needs all three: this device is a wearable, notifyOnHandheld is
     * set and the feature is purchased.
     */
    private val isNotificationForwardingEnabled 
        get() = isWearableDevice && 
            monitorConfig.notifyOnHandheld && 
            billingRepository.isPurchased(Feature.NotificationForwarding)
    
    /**
     * The counterpart for non-wearables; generateDailySummary also requires cloud.isReady() before
     * sending.
     */
    private val isCloudNotificationForwardingEnabled 
        get() = !isWearableDevice && 
            monitorConfig.notifyOnRemoteDevices && 
            billingRepository.isPurchased(Feature.CloudNotificationForwarding)
    /**
     * Subtracted from the target time in scheduleDailySummary to decide whether today's slot is
     * still far enough ahead.
     */
    private val reminderDelayMillis 
        get() = remoteConfig.aiSummaryNotificationLeadTimeMinutes
    /**
     * When true, both generating and scheduling need the AIServices purchase.
     */
    private val usesAiServices 
        get() = remoteConfig.isAiSummaryNotificationSubscriptionRequired

    /**
     * Runs on the caller's thread up to the connectivity check. The log read, API call and result
     * notifications then run in a new IO coroutine. Every gate that stops the run posts its own
     * notification, except the disabled-feature gate.
     */
    fun generateDailySummary() {
        if (!isSummaryEnabled) {
            AppLog.d("Summary notifications feature disabled")
            return
        }

        // Only notifies here; scheduleDailySummary repeats this check and refuses to set an alarm,
        // so no new alarm follows this path.
        if (usesAiServices && !billingRepository.isPurchased(Feature.AIServices)) {
            AppLog.d("Subscription required")
            notifySubscriptionRequired()
            return
        }
        
        // Stop early when the feature is not available
        val availability = aiFeatureManager.checkAvailability(AiFeature.DailySummary)
        // Hidden and TemporarilyUnavailable both show the off message. TimeLimited shows the
        // unavailable message, and UpdateRequired shows the notification-denied message. Any other
        // state continues.
        when (availability) {
            FeatureAvailability.Hidden -> {
                notifyDailySummaryOff()
                return
            }
            FeatureAvailability.TemporarilyUnavailable -> {
                notifyDailySummaryOff()
                return
            }
            is FeatureAvailability.TimeLimited -> {
                notifyAiUnavailable()
                return
            }
            is FeatureAvailability.UpdateRequired -> {
                notifyNotificationDenied()
                return
            }
            else -> {
                // Continue
            }
        }

        AppLog.d("Generating daily summary")
        // Offline runs schedule the next alarm themselves, because this return skips the
        // scheduling call at the end of the method.
        if (!connectionUtility.isConnected()) {
            notifyNoConnection()
            analytics.logEvents(AiDailySummaryEvents.errorOffline())
            scheduleDailySummary()
            return
        }

        // A fresh scope for each call, not tied to any lifecycle, so nothing cancels this work
        // once it starts.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val logEntities = logRepository.getLogsSince(appId, TimeUtils.nowMillis() - dataWindowMillis)
            
            // Stops without calling the API when the logs are null, empty or span less than the
            // minimum. The alarm is still set by the call after launch.
            if (logEntities.isNullOrEmpty() || logEntities.spanOfList() < scheduleLeadMillis) {
                notifyInsufficientData()
                analytics.logEvents(AiDailySummaryEvents.errorInsufficientData())
                AppLog.d("Insufficient data for daily summary")
                return@launch
            }
            
            // The whole window is sent as one BatteryLog. blockingFirst holds this IO thread until
            // device info emits its first value.
            var jsonReport = jsonConverter.buildMultiDayReport(listOf(BatteryLog(null, logEntities)), 
                deviceInfoRepository.getDeviceInfo(appId).blockingFirst()).toString()
            // toHours truncates, so a span of 30.9 hours is passed as 30.
            var spanHours = TimeUnit.MILLISECONDS.toHours(logEntities.spanOfList())
            var hardwareName = context.getString(currentSummary.code)
            var prompt = promptGenerator.formatMessage(spanHours, hardwareName, 
                remoteConfig.aiSummaryNotificationCharacterLimit)
            var responseMessage = fleetChats.getSummary(appId, jsonReport, maxTokens, prompt)

            // A reply whose role is "user" counts as failure; any other role is treated as a
            // summary.
            if (responseMessage.role != "user") {
                // The MD5 of the reply text is the cache key and also the id carried by the
                // notification's Summary action. reportError later uses it to reload the prompt
                // and reply.
                val messageHash = Hasher.md5(responseMessage.message)
                summaryCache.saveSummary(appId, messageHash, 
                    SummaryData(TimeUtils.nowMillis(), prompt, responseMessage.message))

                // The formatted text is what gets posted and forwarded, while the cache keeps the
                // raw reply.
                val localizedSummary = SummaryTextFormatter.format(responseMessage.message).toString()
                postSummaryNotification(localizedSummary, messageHash)

                if (isNotificationForwardingEnabled) {
                    // The returned Disposable is not kept, so the send is never disposed from
                    // here.
                    sendSummaryRequest(localizedSummary)
                }

                if (cloud.isReady() && isCloudNotificationForwardingEnabled) {
                    cloud.sendNotificationAsync(localizedSummary)
                }

                analytics.logEvents(AiDailySummaryEvents.notified())
                AppLog.d("Daily summary notification issued")
                
                // Record usage only on success
                aiFeatureManager.recordUsage(AiFeature.DailySummary)
            } else {
                notifyApiError()
                analytics.logEvents(AiDailySummaryEvents.errorApi())
                AppLog.d("API error")
            }
        }
        // Runs right after the launch, so the next alarm is set before the summary work finishes
        // and whatever its outcome. The early returns above (disabled, subscription, availability)
        // skip this, so no further alarm is set on those paths. The offline path schedules its own.
        scheduleDailySummary()
    }

    /**
     * Each notify helper resolves a string resource and shows it through
     * showDailySummaryNotification; they differ only in the message and the action set.
     */
    fun notifyConfigurationError() {
        var errorMessage = context.getString(DeviceInfoLabel.configurationError)
        notificationManager.showDailySummaryNotification(errorMessage)
    }

    fun notifyNoConnection() {
        var connectivityMessage = context.getString(DeviceInfoLabel.noConnection)
        // Offers only the Tapped action.
        notificationManager.showDailySummaryNotification(connectivityMessage, setOf(NotificationBuilder.SummaryAction.Tapped))
    }
    
    fun notifyAiUnavailable() {
        var unavailableMessage = context.getString(DeviceInfoLabel.aiUnavailable)
        notificationManager.showDailySummaryNotification(unavailableMessage)
    }

    fun notifyInsufficientData() {
        var dataMessage = context.getString(DeviceInfoLabel.insufficientData)
        notificationManager.showDailySummaryNotification(dataMessage)
    }

    fun notifyApiError() {
        var apiErrorMessage = context.getString(DeviceInfoLabel.apiError)
        // Offers both Tapped and Cleared, unlike the other error messages.
        notificationManager.showDailySummaryNotification(apiErrorMessage, setOf(
            NotificationBuilder.SummaryAction.Tapped, 
            NotificationBuilder.SummaryAction.Cleared))
    }

    fun notifySubscriptionRequired() {
        var subscriptionMessage = context.getString(DeviceInfoLabel.subscriptionRequired)
        notificationManager.showDailySummaryNotification(subscriptionMessage)
    }

    private fun postSummaryNotification(summaryText: String, summaryId: String) {
        // Dismissed plus a Summary action that carries the hash, linking the notification to its
        // cache entry.
        notificationManager.showDailySummaryNotification(summaryText, setOf(
            NotificationBuilder.SummaryAction.Dismissed, 
            NotificationBuilder.SummaryAction.Summary(summaryId)))
        AppLog.d("Summary issued with ID $summaryId")
    }

    fun notifyDailySummaryOff() {
        var disabledMessage = context.getString(DeviceInfoLabel.dailySummaryOff)
        notificationManager.showDailySummaryNotification(disabledMessage)
    }

    fun notifyNotificationDenied() {
        var permissionMessage = context.getString(DeviceInfoLabel.notificationDenied)
        notificationManager.showDailySummaryNotification(permissionMessage)
    }

    /**
     * Fire-and-forget on IO; any exception inside is logged to analytics and AppLog and never
     * reaches the caller.
     */
    fun reportError(summaryId: String) {
        AppLog.d("Reporting error with ID $summaryId")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                var hardwareResourceId = currentSummary.code
                var hardwareName = context.getString(hardwareResourceId)
                var summaryData = summaryCache.loadSummary(appId, summaryId)
                // When no cache entry matches the id, messages stays null and the report is sent
                // without the conversation.
                var messages = summaryData?.let {
                    listOf(
                        app.report.ReportMessage("user", it.prompt), 
                        app.report.ReportMessage("assistant", it.summary))
                }
                var errorReport = AiErrorReport(appId, hardwareName, 
                    "Daily Summary Notification Error", maxTokens, messages)
                fleetChats.postSummary(errorReport)
            } catch (ex: Exception) {
                analytics.logException(ex)
                AppLog.logAi("Report error error: ${ex.message} ", ex)
            }
        }
    }

    /**
     * Both early returns only log, unlike generateDailySummary, so a disabled or unsubscribed
     * state just leaves no new alarm set.
     */
    fun scheduleDailySummary() {
        if (!isSummaryEnabled) {
            AppLog.d("Summary notifications feature disabled")
            return
        }

        if (usesAiServices && !billingRepository.isPurchased(Feature.AIServices)) {
            AppLog.d("Subscription required. Notification will not be scheduled")
            return
        }

        // Both monitor flags must be on; otherwise it only logs their values.
        if (monitorConfig.aiSummaryNotifications && monitorConfig.periodicMonitorEnabled) {
            var currentCalendar = Calendar.getInstance()
            try {
                // The !! turns an unparsable time into an exception, which the catch below reports
                // as a configuration error.
                var forecastCalendar = monitorConfig.aiSummaryNotificationTime.toCalendar()!!
                var leadTime = reminderDelayMillis
                AppLog.d("Now: ${TimeFormatter.formatDateTime(currentCalendar.timeInMillis)} Schedule calendar: ${TimeFormatter.formatDateTime(forecastCalendar.timeInMillis)}")
                
                // Today's target is used only while now is earlier than the target minus the lead
                // time; otherwise one day is added. For example, a 20:00 target at 21:00 gives
                // tomorrow 20:00, and being exactly at the threshold also moves to tomorrow.
                var scheduleTime = if (currentCalendar.timeInMillis < forecastCalendar.timeInMillis - leadTime) {
                    AppLog.d("Scheduling AI summary for today")
                    forecastCalendar.timeInMillis
                } else {
                    AppLog.d("Scheduling AI summary for tomorrow")
                    forecastCalendar.add(Calendar.DAY_OF_MONTH, 1)
                    forecastCalendar.timeInMillis
                }

                // An exact alarm needs both the remote flag and the permission check; otherwise
                // set() lets the system defer delivery.
                if (isExactAlarmEnabled && permissionUtil.canScheduleExactAlarms2()) {
                    AppLog.d("Setting exact alarm")
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
                } else {
                    AppLog.d("Setting inexact alarm")
                    alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
                }

                if (AppLog.isAiLoggingEnabled()) {
                    AppLog.d("Scheduled summary for ${TimeFormatter.formatDateTime(scheduleTime)}")
                }
                analytics.logEvents(AiDailySummaryEvents.scheduled(TimeFormatter.formatDateTime(scheduleTime)))
                // Stored only after the alarm call returns without throwing.
                appConfig.setNextScheduledDailySummaryTimeMillis(scheduleTime)
            } catch (ex: Exception) {
                notifyConfigurationError()
                analytics.logEventWithException(AiDailySummaryEvents.errorConfiguration(), ex)
                AppLog.logAi("Configuration error: ${ex.message} ", ex)
            }
        } else {
            AppLog.d("Daily summary disabled. config { aiSummaryNotifications=${monitorConfig.aiSummaryNotifications}, periodicMonitorEnabled=${monitorConfig.periodicMonitorEnabled} }")
        }
    }

    private fun buildReceiverIntent(): Intent {
        // Names the receiver class explicitly, so the broadcast reaches only
        // AIDailySummaryAlarmReceiver.
        var intent = Intent(context, AIDailySummaryAlarmReceiver::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    private fun sendSummaryRequest(requestData: String): Disposable {
        // Encoded with the ReceiverFlags charset and sent on the wearable notify path.
        var requestBytes = requestData.toByteArray(ReceiverFlags.charset())
        return wearableBroadcaster.sendMessage2(wearablePaths.notifyPath, requestBytes)
    }

    fun cancelSummaryAlarm() {
        runSafely {
            // Cancels whatever alarm is tied to the shared PendingIntent, so the next summary does
            // not fire until scheduleDailySummary runs again.
            alarmManager.cancel(pendingIntent)
        }
    }

    fun clearSummaryNotification() {
        notificationManager.cancelNotification(1313)
    }
}
