/*
 * Builds Android notifications for battery monitoring on two channels that are registered at
 * construction. A low-importance ongoing channel carries the charge and interval summaries, and a
 * high-importance general channel carries one-off device messages. Each public builder picks a
 * channel, a title and a colour, then passes them to the private buildNotification. That method
 * sets the icon by device type, chooses single-line or expanded text, attaches the launch intent
 * and applies colour only when the local monitor config allows it. The two summary builders return
 * the Notification for the caller to post, while notifyDeviceMessage posts its own.
 */
package app.notification

import com.belverel.sw.ion.R

import battery.BatteryState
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
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import app.solar.model.Palette
import app.text.lineBreak
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.ui_v2.launch.HandheldServiceLaunchActivity
import device.DeviceType

class RemoteMonitorNotification(
    context: Context,
    stringGenerator: NotificationTextBuilder,
    appConfig: AppPreferences,
    monitorConfigRepository: MonitorConfigStore,
    private val broadcasts: IonBroadcastMap,
    private val solarRepository: ThemeProvider,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val deviceConnectionRegistry: DeviceConnectionRegistry
) : BaseMonitorNotification(context, stringGenerator, appConfig, monitorConfigRepository) {
    private val notificationManager: NotificationManager by lazy {
        context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private val defaultRingtone: Uri by lazy {
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }

    private val channelColor: Int by lazy {
        Color.CYAN
    }

    /**
     * Channels must exist before anything is posted to them. On Android, creating a channel again
     * with an existing id does not change its importance, sound or vibration, so edits to those
     * settings only take effect for a channel id the device has not yet created.
     */
    init {
        createActiveChannel()
        createGeneralChannel()
    }

    private fun buildNotification(
        channelId: String,
        deviceName: String? = null,
        color: Int? = null,
        contentText: CharSequence,
        deviceType: DeviceType = DeviceType.Unknown,
        text: String? = null,
        ongoing: Boolean = true,
        showWhen: Boolean = false,
        expandText: Boolean = false,
        vararg actions: NotificationCompat.Action
    ): Notification {
        // The title comes from the explicit text first, then from the formatted device-name title,
        // and is otherwise null. The charge summary passes neither and so has no title, the
        // interval summary passes text, and device messages pass a name.
        val finalText = text
            ?: if (deviceName != null) context.getString(R.string.monitor_charging_content_title, deviceName)
            else null

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification here shares one
        // PendingIntent to the launch activity. FLAG_IMMUTABLE is required when targeting Android
        // 12 and later.
        val activityIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, HandheldServiceLaunchActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Remote and local variants share an icon. Because this is a when expression over the
        // enum, any new DeviceType value needs a branch here before the code compiles.
        val deviceIcon = when (deviceType) {
            DeviceType.Phone,
            DeviceType.RemotePhone -> R.drawable.ic_stat_phone

            DeviceType.Wearable,
            DeviceType.RemoteWearable -> R.drawable.ic_stat_wearable

            DeviceType.Tablet,
            DeviceType.RemoteTablet -> R.drawable.ic_stat_tablet

            DeviceType.Notebook,
            DeviceType.RemoteNotebook -> R.drawable.ic_stat_notebook

            DeviceType.RemoteUnknown,
            DeviceType.Unknown -> R.drawable.ic_stat_unknown
        }

        // PRIORITY_HIGH only matters before Android 8, because later releases use channel
        // importance instead. setOnlyAlertOnce(false) lets each rebuilt notification alert again,
        // as far as its channel allows.
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(finalText)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(deviceIcon)
            .setColorized(false)
            .setOnlyAlertOnce(false)
            .setShowWhen(showWhen)
            .setOngoing(ongoing)
            .setContentIntent(activityIntent)
        // BigTextStyle is used when expansion is requested or when the text spans several lines,
        // and the title is repeated as the summary. Otherwise the text shows as one collapsed
        // line.
        if (expandText || contentText.contains(lineBreak())) {
            builder
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(contentText)
                        .setSummaryText(finalText)
                )
        } else {
            builder.setContentText(contentText)
        }

        for (action in actions) {
            builder.addAction(action)
        }

        // Colour needs both the config flag and a non-null colour. With the flag off, colorizing
        // is switched off explicitly; with the flag on but no colour, the earlier
        // setColorized(false) stays in effect.
        if (getMonitorConfig().ongoingNotificationBackgroundColors) {
            if (color != null) {
                builder
                    .setColorized(true)
                    .setColor(color)
            }
        } else {
            builder
                .setColorized(false)
        }
        return builder.build()
    }

    private val solarData: Palette
        get() = this.solarRepository.theme

    private fun createActiveChannel() {
        NotificationChannel(
            NOTIFICATION_ONGOING_MONITOR_CHANNEL,
            "Remote Monitoring",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            enableVibration(false)
            setSound(this@RemoteMonitorNotification.defaultRingtone, null)
            setShowBadge(false)
            lightColor = this@RemoteMonitorNotification.channelColor
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(this)
        }
    }

    private fun createGeneralChannel() {
        NotificationChannel(
            NOTIFICATION_GENERAL_CHANNEL,
            "General",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableVibration(true)
            // No initial delay, then a single 200 ms vibration.
            vibrationPattern = longArrayOf(0, 200L)
            setSound(this@RemoteMonitorNotification.defaultRingtone, null)
            setShowBadge(true)
            lightColor = this@RemoteMonitorNotification.channelColor
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(this)
        }
    }

    public override fun buildChargeNotification(stateMap: Map<String, BatteryState>): Notification {
        val notification = buildNotification(
            channelId  = NOTIFICATION_ONGOING_MONITOR_CHANNEL,
            contentText = buildNotificationText(MonitorType.WearableCharge, stateMap),
            color = solarData.green,
            showWhen = true
        )
        return notification
    }

    public override fun buildIntervalNotification(stateMap: Map<String, BatteryState>): Notification {
        // The colour is green when any device is charging or at 100, and blue otherwise; for
        // example, levels 40 and 100 with neither charging give green. Every map entry counts
        // here, including stale ones that the text builder leaves out.
        val iconColor = if (stateMap.values.any { it.isCharging || it.level == 100 }) {
            solarData.green
        } else {
            solarData.blue
        }
        val notification = buildNotification(
            channelId = NOTIFICATION_ONGOING_MONITOR_CHANNEL,
            contentText = buildNotificationText(MonitorType.RemoteInterval, stateMap),
            text = context.getString(R.string.remote_monitoring_content_title),
            color = iconColor,
            showWhen = true
        )

        return notification
    }

    /**
     * A random id in 1..Int.MAX_VALUE means successive messages normally appear as separate
     * notifications instead of replacing one another.
     */
    override fun notifyDeviceMessage(deviceId: String, deviceType: DeviceType, message: String, expandAfter: Boolean) {
        notificationManager.notify(
            (1..Int.MAX_VALUE).random(),
            buildGeneralNotification(deviceNameRegistry.getAlias(deviceId), deviceType, message, isActionButton = expandAfter, expandAfter = true)
        )
    }

    fun buildGeneralNotification(deviceName: String, deviceType: DeviceType, text: String, isActionButton: Boolean,expandAfter: Boolean): Notification {
        val actions = mutableListOf<NotificationCompat.Action>()

        return buildNotification(
            channelId = NOTIFICATION_GENERAL_CHANNEL,
            contentText = text,
            actions = *actions.toTypedArray(),
            ongoing = false,
            deviceName = deviceName,
            deviceType = deviceType,
            showWhen = false,
            expandText = expandAfter

        )
    }

    companion object {
        private const val NOTIFICATION_ONGOING_MONITOR_CHANNEL = "strange.watch.utility.ion.notification.active_monitor"
        private const val NOTIFICATION_GENERAL_CHANNEL = "strange.watch.utility.ion.notification.general"
    }
}
