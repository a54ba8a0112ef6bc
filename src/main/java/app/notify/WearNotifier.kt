/*
 * Turns battery-monitoring events into Android notifications on a phone or a watch. Construction
 * registers eight notification channels. Each event callback picks a builder method, which formats
 * a title and body and hands them to the shared private buildNotification, then posts the result
 * under a fixed ID, so a newer notification with that ID replaces the older one. buildNotification
 * adds the launch intent, theme colour, actions and progress bar. For ongoing notifications on a
 * wearable it also attaches a Wear ongoing activity, which is kept in a field and updated on later
 * calls.
 */
package app.notify

import battery.BatteryLog
import battery.BatteryState
import labels.DeviceInfoLabel
import resources.Icons
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.wear.ongoing.OngoingActivity
import androidx.wear.ongoing.Status
import analytics.AnalyticsTracker
import app.battery5.BatteryInfoProvider
import app.billing.BillingService
import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import device.DeviceType
import ion3.DurationFormatter

/**
 * Most constructor arguments go straight to NotificationBuilder, which supplies context, config,
 * localDeviceInfo and the intents used below. Only the repositories declared with private val are
 * held directly here.
 */
class WearNotifier(
    context: Context,
    launchIntent: Intent,
    zalvoNorIntent: Intent,
    troubleshootingIntent: Intent,
    private val monitorConfigRepository: MonitorConfigStore,
    appConfigRepository: AppPreferences,
    durationFormatter: DurationFormatter,
    localDeviceInfo: BatteryInfoProvider,
    billingRepository: BillingService,
    private val broadcasts: IonBroadcastMap,
    private val analytics: AnalyticsTracker,
    private val solarRepository: ThemeProvider
) :
    NotificationBuilder(
        context,
        launchIntent,
        zalvoNorIntent,
        troubleshootingIntent,
        monitorConfigRepository,
        durationFormatter,
        localDeviceInfo,
        appConfigRepository,
        billingRepository
    ) {
    /**
     * Cached Wear ongoing activity. It stays null until the first ongoing notification is built on
     * a wearable; after that postOngoingNotification updates its status instead of building a new
     * one.
     */
    private var ongoingNotification:OngoingActivity? = null

    /**
     * Channel IDs are prefixed with the package name so they are unique to this app. On Android,
     * once a channel exists, its importance, sound and vibration can't be changed by code, so
     * edits to the settings below reach only installs where the channel doesn't exist yet.
     */
    private val monitorChannelId = "${context.packageName}.notification.monitor"

    /**
     * The lazy channel names are first read during init, when the channels are created, so in
     * practice they resolve at construction.
     */
    private val monitorChannelName: String by lazy {
        context.getString(DeviceInfoLabel.monitorChannel)
    }

    private val levelChannelId = "${context.packageName}.notification.level"

    private val levelName: String by lazy {
        context.getString(DeviceInfoLabel.levelChannel)
    }

    private val temperatureChannelId = "${context.packageName}.notification.temperature"

    private val temperatureName: String by lazy {
        context.getString(DeviceInfoLabel.temperatureChannel)
    }

    private val highDrainChannelId = "${context.packageName}.notification.high_drain"

    private val highDrainName: String by lazy {
        context.getString(DeviceInfoLabel.highDrainChannel)
    }

    private val lifePredictionChannelId = "${context.packageName}.notification.life_prediction"

    private val lifePredictionName: String by lazy {
        context.getString(DeviceInfoLabel.lifePredictionChannel)
    }

    private val chargePredictionChannelId = "${context.packageName}.notification.charge_prediction"

    private val chargePredictionName: String by lazy {
        context.getString(DeviceInfoLabel.chargePredictionChannel)
    }

    private val maintenanceChannelId = "${context.packageName}.notification.maintenance"

    private val maintenanceName: String by lazy {
        context.getString(DeviceInfoLabel.maintenanceChannel)
    }

    private val dailySummaryChannelId = "${context.packageName}.notification.daily_summary"

    private val dailySummaryName: String by lazy {
        context.getString(DeviceInfoLabel.dailySummaryChannel)
    }

    private val notificationManager: NotificationManager by lazy {
        context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Recomputed on every read so that a changed nickname shows up in the next title. For example,
     * an empty nickname falls back to the device name reported by localDeviceInfo.
     */
    private val deviceLabel: String
        get() {
            val deviceLabel = config.nickname.takeIf { it.isNotEmpty() }
                ?: localDeviceInfo.deviceName
            return deviceLabel
        }

    /**
     * Every channel gets the system default notification sound. Channels with IMPORTANCE_LOW don't
     * play it.
     */
    private val soundUri: Uri by lazy {
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }
    private val lightColor: Int by lazy { Color.CYAN }

    /**
     * Runs on every construction. Re-creating a channel with an existing ID doesn't fail and
     * updates only its user-visible name, so these calls can repeat.
     */
    init {
        createMonitorChannel()
        createLevelChannel()
        createTemperatureChannel()
        createHighDrainChannel()
        createLifePredictionChannel()
        createChargePredictionChannel()
        createMaintenanceChannel()
        createDailySummaryChannel()
    }

    /**
     * The monitor channel carries the ongoing status notification. It uses low importance and no
     * vibration so that frequent updates stay quiet.
     */
    @SuppressLint("InlinedApi")
    private fun createMonitorChannel() {
        val monitorChannel = NotificationChannel(
            monitorChannelId, monitorChannelName,
            NotificationManager.IMPORTANCE_LOW
        )
        monitorChannel.enableVibration(false)
        monitorChannel.setSound(soundUri, null)
        monitorChannel.setShowBadge(true)
        monitorChannel.lightColor = lightColor
        // A vibration pattern starts with a delay and alternates off and on durations, so {0, 0}
        // has no on time at all.
        monitorChannel.vibrationPattern = longArrayOf(0, 0)
        monitorChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(monitorChannel)
    }

    private fun createLevelChannel() {
        val levelChannel = NotificationChannel(
            levelChannelId, levelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        levelChannel.enableVibration(true)
        levelChannel.setSound(soundUri, null)
        levelChannel.setShowBadge(true)
        levelChannel.lightColor = lightColor
        // {0, 200} starts at once and vibrates for 200 ms. Maintenance uses 400 ms and daily
        // summary 300 ms, while the other high-importance channels use 200 ms.
        levelChannel.vibrationPattern = longArrayOf(0, 200)
        levelChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(levelChannel)
    }

    private fun createTemperatureChannel() {
        val temperatureChannel = NotificationChannel(
            temperatureChannelId,
            temperatureName,
            NotificationManager.IMPORTANCE_HIGH
        )
        temperatureChannel.enableVibration(true)
        temperatureChannel.setSound(soundUri, null)
        temperatureChannel.setShowBadge(true)
        temperatureChannel.lightColor = lightColor
        temperatureChannel.vibrationPattern = longArrayOf(0, 200)
        temperatureChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(
            temperatureChannel
        )
    }

    private fun createChargePredictionChannel() {
        val chargePredictionChannel = NotificationChannel(
            chargePredictionChannelId,
            chargePredictionName,
            NotificationManager.IMPORTANCE_HIGH
        )
        chargePredictionChannel.enableVibration(true)
        chargePredictionChannel.setSound(soundUri, null)
        chargePredictionChannel.setShowBadge(true)
        chargePredictionChannel.lightColor = lightColor
        chargePredictionChannel.vibrationPattern = longArrayOf(0, 200)
        chargePredictionChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(
            chargePredictionChannel
        )
    }

    private fun createLifePredictionChannel() {
        val lifePredictionChannel = NotificationChannel(
            lifePredictionChannelId,
            lifePredictionName,
            NotificationManager.IMPORTANCE_HIGH
        )
        lifePredictionChannel.enableVibration(true)
        lifePredictionChannel.setSound(soundUri, null)
        lifePredictionChannel.setShowBadge(true)
        lifePredictionChannel.lightColor = lightColor
        lifePredictionChannel.vibrationPattern = longArrayOf(0, 200)
        lifePredictionChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(
            lifePredictionChannel
        )
    }

    private fun createMaintenanceChannel() {
        val maintenanceChannel = NotificationChannel(
            maintenanceChannelId,
            maintenanceName,
            NotificationManager.IMPORTANCE_HIGH
        )
        maintenanceChannel.enableVibration(true)
        maintenanceChannel.setSound(soundUri, null)
        maintenanceChannel.setShowBadge(true)
        maintenanceChannel.lightColor = lightColor
        maintenanceChannel.vibrationPattern = longArrayOf(0, 400)
        maintenanceChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(
            maintenanceChannel
        )
    }

    private fun createHighDrainChannel() {
        val highDrainChannel = NotificationChannel(
            highDrainChannelId,
            highDrainName,
            NotificationManager.IMPORTANCE_HIGH
        )
        highDrainChannel.enableVibration(true)
        highDrainChannel.setSound(soundUri, null)
        highDrainChannel.setShowBadge(true)
        highDrainChannel.lightColor = lightColor
        highDrainChannel.vibrationPattern = longArrayOf(0, 200)
        highDrainChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(
            highDrainChannel
        )
    }

    private fun createDailySummaryChannel() {
        val dailySummaryChannel = NotificationChannel(
            dailySummaryChannelId,
            dailySummaryName,
            NotificationManager.IMPORTANCE_HIGH
        )
        dailySummaryChannel.enableVibration(true)
        dailySummaryChannel.setSound(soundUri, null)
        dailySummaryChannel.setShowBadge(true)
        dailySummaryChannel.lightColor = lightColor
        dailySummaryChannel.vibrationPattern = longArrayOf(0, 300)
        dailySummaryChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(
            dailySummaryChannel
        )
    }

    /**
     * Decides watch-only behaviour: local-only notifications, attaching the ongoing activity, and
     * hiding the analyst action.
     */
    private fun isWearable(): Boolean = localDeviceInfo.deviceType == DeviceType.Wearable
    private fun buildNotification(
        channelId: String,
        message: String,
        content: CharSequence?,
        showProgress: Boolean? = null,
        ongoing: Boolean = false,
        isGreen: Boolean = false,
        isWearableExtended: Boolean = false,
        vararg actions: NotificationCompat.Action
    ): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single launch PendingIntent for every
        // notification and refreshes its extras each time. Android 12 and later require
        // FLAG_IMMUTABLE or FLAG_MUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            context, 0,
            launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val iconVector = Icons.smallIcon
        val builder = NotificationCompat.Builder(context, channelId)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentTitle(message).setContentText(content)
            .setSmallIcon(iconVector)
        // BigTextStyle lets long summary or permission text expand instead of being cut to one
        // line.
        if (isWearableExtended) {
            builder.setStyle(NotificationCompat.BigTextStyle())
        }

        // Colorizing depends on a user setting. When it is on, isGreen chooses the theme's green,
        // used for a good monitor state, and otherwise its blue.
        if (!config.ongoingNotificationBackgroundColors) {
            builder.setColorized(false)
        } else {
            builder.setColorized(true)
            val palette = solarRepository.theme
            builder.setColor(if (isGreen) palette.green else palette.blue)
        }

        // Notifications that aren't ongoing close when tapped. Ongoing ones alert only on first
        // post, so repeated monitor updates under the same ID don't sound again. On a watch,
        // setLocalOnly keeps the notification from bridging to other devices.
        builder.setAutoCancel(!ongoing).setOnlyAlertOnce(ongoing)
            .setLocalOnly(isWearable())
            .setContentIntent(pendingIntent)
        actions.forEach {
            builder.addAction(it)
        }
        // showProgress is nullable; null and false both skip the bar. setProgress(0, 0, true)
        // shows an indeterminate bar with no max or value.
        if (showProgress == true) {
            builder.setProgress(0, 0, true)
        }
        // Ongoing notifications on a watch are also published as an ongoing activity
        if (ongoing && isWearable()) {
            try {
                // OngoingActivity.apply modifies the builder, so it has to run before
                // builder.build() below. The status text falls back to the title when content is
                // null. A failure is logged and the plain notification is still returned.
                postOngoingNotification(builder, content ?: message, iconVector)?.apply(context)
            } catch (e: Exception) {
                analytics.logException(e)
            }
        }

        val builtNotification = builder.build()
        return builtNotification
    }

    /**
     * For example, a title resource for "Level" plus a suffix resource formatted with the device
     * label are joined by one space.
     */
    private fun buildTitle(messageRes: Int): String {
        val deviceSuffix = context.getString(DeviceInfoLabel.deviceSuffix, deviceLabel)
        return context.getString(messageRes) + " " + deviceSuffix
    }

    /**
     * The first call builds an OngoingActivity from this builder under the base class's
     * notificationId. Later calls only push the new status to the cached activity, so the builder
     * passed on those calls isn't used. It returns null, after logging, if the Wear API throws.
     */
    private fun postOngoingNotification(
        builder: NotificationCompat.Builder,
        message: CharSequence,
        iconVector: Int,
        status: Status? = null
    ): OngoingActivity? {
        return try {
            // A caller-supplied status wins. Otherwise the message becomes a single status
            // template.
            val status = status ?: Status.Builder().addTemplate(message).build()
            ongoingNotification =  ongoingNotification?.apply {
               update(context, status)
            } ?: OngoingActivity.Builder(
                context,
                notificationId,
                builder
            ).setStaticIcon(iconVector).setAnimatedIcon(iconVector)
                .setStatus(status)
                .build()
            return ongoingNotification
        } catch (e: Exception) {
            analytics.logException(e)
            null
        }
    }

    /**
     * Each callback posts under a fixed ID. onStateProgress and onStateEnded share an ID, so the
     * end-of-state notification replaces the progress one.
     */
    override fun onStateProgress(level: Int, state: BatteryState) {
        notificationManager.notify(1307, buildLevelNotification(level,state))
    }

    override fun onStateStarted(state: BatteryState) {
        notificationManager.notify(1308, buildTemperatureNotification(state))
    }

    override fun onLogStarted(log: BatteryLog) {
        notificationManager.notify(1309, buildLifePredictionNotification(log))
    }

    override fun showLogNotification(log: BatteryLog) {
        notificationManager.notify(1310, buildChargePredictionNotification(log))
    }

    override fun onStateEnded(state: BatteryState) {
        notificationManager.notify(1307, buildLevelStateNotification(state))
    }
    override fun showStateNotification(state: BatteryState) {
        notificationManager.notify(1312, buildStateNotification(state))
    }

    override fun onLogStopped(log: BatteryLog) {
        notificationManager.notify(1311, buildHighDrainNotification(log))
    }

    override fun showDailySummaryNotification(
        summary: String,
        actions: Set<SummaryAction>
    ) {
        notificationManager.notify(1313, buildActionNotification(summary, actions))
    }

    /**
     * Posts the permissions notification with the troubleshooting action.
     */
    override fun cancelAll2() {
        notificationManager.notify(1314, buildPermissionsNotification())
    }

    /**
     * Maps each SummaryAction in the set to one button. The PendingIntents and actions are lazy,
     * so only the ones a present SummaryAction needs are created.
     */
    fun buildActionNotification(
        summary: String,
        metrics: Set<SummaryAction>
    ): Notification {
        // Separate request codes with FLAG_UPDATE_CURRENT give each broadcast button its own
        // PendingIntent and replace its extras when the notification is rebuilt.
        val ignorePending by lazy {
            val intent = Intent(broadcasts.stopDailySummaryAction)
            PendingIntent.getBroadcast(
                context, 8889,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val ignoreAction by lazy {
            NotificationCompat.Action.Builder(
                null,
                context.getString(DeviceInfoLabel.ignoreAction),
                ignorePending
            ).build()
        }
        val twentyfourPending by lazy {
            val intent = Intent(broadcasts.retryDailySummaryAction)
            PendingIntent.getBroadcast(
                context, 8890,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val retryAction by lazy {
            NotificationCompat.Action.Builder(null, context.getString(DeviceInfoLabel.retryAction), twentyfourPending).build()
        }
        // Only the first Summary in the set supplies the summary ID extra. With no Summary
        // present, this PendingIntent is never built, because only a Summary adds
        // reportErrorAction.
        val fourteenDayPending by lazy {
            val intent = Intent(broadcasts.reportErrorDailySummaryAction)
            val summaryMetric = metrics.filterIsInstance<SummaryAction.Summary>().firstOrNull()
            summaryMetric?.let {
                intent.putExtra(broadcasts.summaryIdKey, it.summaryId)
            }
            PendingIntent.getBroadcast(
                context, 8891,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val reportErrorAction by lazy {
            NotificationCompat.Action.Builder(null, context.getString(DeviceInfoLabel.reportErrorAction), fourteenDayPending).build()
        }
        // With only FLAG_IMMUTABLE, an existing matching PendingIntent is returned as is and its
        // extras aren't refreshed.
        val openAnalyst by lazy {
            PendingIntent.getActivity(
                context, 8891,
                zalvoNorIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
        val analystAction by lazy {
            NotificationCompat.Action.Builder(
                null,
                context.getString(DeviceInfoLabel.analystAction),
                openAnalyst
            )
                .build()
        }
        val actions = mutableListOf<NotificationCompat.Action>()
        // Iteration order of the set decides button order. A Dismissed entry adds the analyst
        // button only when this isn't a wearable.
        metrics.forEach {
            when (it) {
                is SummaryAction.Cleared -> actions.add(ignoreAction)
                is SummaryAction.Dismissed -> {
                    val action = analystAction
                    if (!isWearable()) actions.add(action)
                }
                is SummaryAction.Tapped -> actions.add(retryAction)
                is SummaryAction.Summary -> actions.add(reportErrorAction)
            }

        }
        // Always posted on the daily summary channel with expandable text.
        val notification = buildNotification(
            dailySummaryChannelId,
            buildTitle(DeviceInfoLabel.dailySummaryChannel),
            summary,
            isWearableExtended = true,
            actions = *actions.toTypedArray()
        )
        return notification
    }

    /**
     * The builders below differ only in channel, title resource and the base-class describe
     * function that formats the body. None of them is ongoing, so all auto-cancel on tap.
     */
    fun buildHighDrainNotification(report: BatteryLog) = buildNotification(
        highDrainChannelId,
        buildTitle(DeviceInfoLabel.highDrainTitle),
        describeDuration(report)
    )

    fun buildChargePredictionNotification(report: BatteryLog) = buildNotification(
        chargePredictionChannelId,
        buildTitle(DeviceInfoLabel.chargePredictionTitle),
        describeLog(report)
    )

    fun buildLifePredictionNotification(stats: BatteryLog) = buildNotification(
        lifePredictionChannelId,
        buildTitle(DeviceInfoLabel.lifePredictionTitle),
        describeLogStats(stats)
    )

    fun buildStateNotification(state: BatteryState) = buildNotification(
        levelChannelId,
        buildTitle(DeviceInfoLabel.stateTitle),
        describeState(state)
    )

    /**
     * cancelAll removes every notification this app has posted, including the ongoing monitor one,
     * but it doesn't clear the cached ongoing activity.
     */
    override fun clearNotifications() {
        notificationManager.cancelAll()
    }

    fun buildTemperatureNotification(state: BatteryState): Notification {
        return buildNotification(
            temperatureChannelId,
            buildTitle(DeviceInfoLabel.temperatureTitle),
            describeStateUnit(state)
        )
    }

    /**
     * The monitor title is formatted with the configured interval in minutes. The notification is
     * ongoing and, when colorized, green if isGood and blue otherwise.
     */
    override fun buildNotification(log: BatteryLog?, isGood: Boolean) =
        buildNotification(
            monitorChannelId,
            context.getString(DeviceInfoLabel.monitorTitle, config.monitorIntervalMinutes),
            buildLogSummary(log, isGood), ongoing = true, isGreen = isGood
        )

    fun buildLevelStateNotification(state: BatteryState) = buildNotification(
        levelChannelId,
        buildTitle(DeviceInfoLabel.levelTitle),
        describeStateSimple(state)
    )

    /**
     * Placeholder with no body and an indeterminate progress bar, posted on the life prediction
     * channel.
     */
    override fun buildDefaultNotification(): Notification = buildNotification(
        lifePredictionChannelId,
        buildTitle(DeviceInfoLabel.lifePredictionPendingTitle),
        null, showProgress = true
    )

    /**
     * Ongoing on the monitor channel with no body. isGreen isn't passed, so it uses blue when
     * colorized.
     */
    override fun buildIdleNotification(isGood: Boolean): Notification = buildNotification(
        monitorChannelId,
        context.getString(DeviceInfoLabel.monitorIdleTitle),
        null, ongoing = true
    )

    override fun cancelNotification(id: Int) {
        notificationManager.cancel(id)
    }

    fun buildLevelNotification(level: Int, state: BatteryState) =
        buildNotification(
            levelChannelId,
            buildTitle(DeviceInfoLabel.levelTitle),
            describeStateChange(level, state)
        )

    /**
     * Uses the daily summary channel for its sound, vibration and importance. The action opens
     * troubleshootingIntent as an activity.
     */
    fun buildPermissionsNotification(): Notification {
        val troubleshootPending by lazy {
            PendingIntent.getActivity(
                context, 8891,
                troubleshootingIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
        val troubleshootingAction by lazy {
            NotificationCompat.Action.Builder(
                null,
                context.getString(DeviceInfoLabel.troubleshootAction),
                troubleshootPending
            )
                .build()
        }
        // The spread operator passes the single action into the vararg parameter.
        return buildNotification(
            dailySummaryChannelId,
            buildTitle(DeviceInfoLabel.permissionsTitle),
            context.getString(DeviceInfoLabel.permissionsText),
            isWearableExtended = true,
            actions = *arrayOf(troubleshootingAction)
        )
    }
}
