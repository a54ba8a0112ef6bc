/*
 * Rebuilds one battery widget's RemoteViews from BatteryDisplay state and pushes them to
 * AppWidgetManager. It picks one of three layouts: an initializing message while the monitor is
 * not running, device details for a known device id, or a connecting/awaiting message otherwise.
 * Inside the known-device layout, a snapshot that is missing or at least an hour old gives an
 * empty state; a newer one fills level, state, time and temperature. Each branch sets the
 * visibility of `batteryContent` and `messageContainer` itself. All paths end by hiding the
 * loading view and calling updateAppWidget.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.belverel.sw.ion.R
import app.core.AppLog
import app.ext.getColorRes
import app.ext.lastFourChars
import app.ext.setRemoteTextEndDrawable
import app.ext.setRemoteTextStartDrawable
import app.time.TimeFormatter
import app.util.TimeUtils
import widget.WidgetType
import battery.display.BatteryDisplay
import com.belverel.sw.ion.ui_v2.launch.HandheldServiceLaunchActivity
import java.util.concurrent.TimeUnit

object WidgetUpdater {

    @JvmStatic
    fun updateAppWidget(
        context: Context, appWidgetManager: AppWidgetManager,
        widgetId: Int
    ) {
        AppLog.logWidget(null, "EM4-WIDGET: UpdateAppWidget")
        // A fresh RemoteViews is inflated on each call, so the values set below come only from the
        // current state.
        val views = RemoteViews(context.packageName, R.layout.widget)
        val display = BatteryDisplay
        // The device id drives three things: the known-device check, the last-four-character
        // labels and the empty-id test in the final branch.
        val deviceId = display.getDeviceId(widgetId)
        // Used for the message text in the two message branches; the known-device branch reads
        // getTextColor again itself.
        val messageColor = display.getTextColor(widgetId)

        // Set background color dynamically
        views.setInt(R.id.batteryWidget, "setBackgroundColor", display.getBatteryColor(widgetId))

        // Launch app when widget is tapped
        val serviceLaunch = PendingIntent.getActivity(
            context, widgetId + 1000,
            Intent(context, HandheldServiceLaunchActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Broadcast carrying the widget type and id
        val refresh = display.broadcastMap
        // The receiver gets the BatteryState ordinal and the widget id as extras.
        val refreshIntent = Intent(refresh.widgetAddedAction).apply {
            putExtra(refresh.widgetTypeKey, WidgetType.BatteryState.ordinal)
            putExtra(refresh.widgetIdKey, widgetId)
        }

        // Uses a separate offset from the launch intent; widgetId 7 gives 1107.
        val refreshPending = PendingIntent.getBroadcast(
            context, widgetId + 1100, refreshIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Tapping the loading or error views opens the app, while tapping the battery state sends
        // the refresh broadcast.
        views.setOnClickPendingIntent(R.id.batteryLoading, serviceLaunch)
        views.setOnClickPendingIntent(R.id.batteryState, refreshPending)
        views.setOnClickPendingIntent(R.id.tvErrorMessage, serviceLaunch)

        // Checked first, so while the monitor is not running the initializing message is shown
        // even for a known device.
        if (!display.isMonitorRunning) {
            // Initializing service
            views.setTextViewText(R.id.tvMessage, context.getString(R.string.initializing_service))
            views.setTextColor(R.id.tvMessage, messageColor)
            views.setViewVisibility(R.id.batteryContent, View.GONE)
            views.setViewVisibility(R.id.messageContainer, View.VISIBLE)
        } else if (display.isKnownDevice(deviceId)) {
            // Known device
            val deviceLabel = display.getDeviceLabel(widgetId)
            views.setTextColor(
                R.id.tvDeviceName,
                display.getTextColor(widgetId)
            )
            views.setTextViewText(R.id.tvDeviceName, deviceLabel)
            // getIndicatorColor returns a resource id that is set as the indicator image.
            views.setImageViewResource(R.id.viewStatusIndicator, display.getIndicatorColor(widgetId))

            val snapshot = display.getDeviceInfo(widgetId)
            // The thresholds are one day (86,400,000 ms) and one hour (3,600,000 ms). A snapshot
            // 90 minutes old is recent but not super recent, so it takes the empty-state path
            // below.
            val isSnapshotRecent = snapshot != null &&
                    TimeUtils.nowMillis() - snapshot.timestamp < TimeUnit.DAYS.toMillis(1)
            val isSnapSuperRecent = snapshot != null &&
                    TimeUtils.nowMillis() - snapshot.timestamp < TimeUnit.HOURS.toMillis(1)
            // The device id label depends on the display's connection flag, not on the snapshot's
            // age.
            if (display.isConnected) {
                views.setTextViewText(R.id.tvDeviceId, deviceId.lastFourChars())
                views.setTextColor(
                    R.id.tvDeviceId,
                    context.getColorRes(R.color.widget_device_id)
                )
                views.setViewVisibility(R.id.tvDeviceId, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.tvDeviceId, View.GONE)
            }

            // Placeholder texts and colours are set on the level and remaining views, then those
            // views are hidden so only the state text and empty state show.
            if (snapshot == null || !isSnapSuperRecent) {
                views.setTextViewText(R.id.tvDeviceState, context.getString(R.string.battery_not_connected))
                views.setTextColor(
                    R.id.tvDeviceState,
                    display.getTextColor(widgetId)
                )
                views.setTextViewText(R.id.tvDeviceLevel, DEFAULT_VALUE)
                views.setTextColor(
                    R.id.tvDeviceLevel,
                    context.getColorRes(R.color.material_color_on_surface_disabled)
                )
                views.setRemoteTextEndDrawable(
                    R.id.tvDeviceLevel, R.drawable.ic_battery_alert
                )
                views.setTextViewText(R.id.tvRemainingLevel, DEFAULT_VALUE)
                views.setTextColor(
                    R.id.tvRemainingLevel,
                    context.getColorRes(R.color.material_color_on_surface_disabled)
                )
                views.setRemoteTextEndDrawable(
                    R.id.tvRemainingLevel, R.drawable.ic_time
                )
                // Hide these to display the State
                views.setViewVisibility(R.id.tvDeviceLevel, View.GONE)
                views.setViewVisibility(R.id.tvRemainingLevel, View.GONE)
                views.setViewVisibility(R.id.tvDeviceTime, View.GONE)
                // Hide the message, show the battery content and the empty state
                views.setViewVisibility(R.id.messageContainer, View.GONE)
                views.setViewVisibility(R.id.batteryContent, View.VISIBLE)
                views.setViewVisibility(R.id.emptyState, View.VISIBLE)
            } else {
                // Charging or critical picks the inverse colour. The clock icon at 328 tests the
                // same condition, so the two must change together.
                val colorRid = if (snapshot.isCharging || snapshot.isCritical)
                    R.color.material_color_on_surface_emphasis_inverse_high_type else
                    R.color.material_color_on_surface_emphasis_high_type
                // Charging is checked first, so a snapshot that is both charging and critical
                // reads as charging.
                val deviceState = when {
                    snapshot.isCharging -> context.getString(R.string.battery_charging)
                    snapshot.isCritical -> context.getString(R.string.battery_critical)
                    else -> context.getString(R.string.battery_normal)
                }
                views.setTextViewText(R.id.tvDeviceState, deviceState)
                views.setTextColor(R.id.tvDeviceState, context.getColor(colorRid))
                val raw = if (isSnapshotRecent) {
                    context.getString(R.string.last_seen, TimeFormatter.elapsed(snapshot.timestamp))
                } else {
                    context.getString(R.string.last_seen, TimeFormatter.timeAgo(snapshot.timestamp))
                }
                // The formatted last-seen string is trimmed before display.
                views.setTextViewText(R.id.tvDeviceTime, raw.trim())
                views.setTextColor(R.id.tvDeviceTime, context.getColor(colorRid))
                views.setRemoteTextStartDrawable(
                    R.id.tvDeviceTime, if (snapshot.isCharging || snapshot.isCritical)
                        R.drawable.ic_clock_inverse else R.drawable.ic_clock
                )
                // A level of 42 is shown as "42%", and the level also picks the text colour and
                // icon.
                views.setTextViewText(R.id.tvDeviceLevel, "${snapshot.level}%")
                views.setTextColor(
                    R.id.tvDeviceLevel,
                    display.getBackgroundColor(context, widgetId, snapshot.level)
                )
                views.setRemoteTextEndDrawable(
                    R.id.tvDeviceLevel,
                    display.getIconForLevel(snapshot.level, snapshot.isCharging)
                )
                // This view is filled with formatLevel applied to the snapshot's temperature,
                // together with a fixed charge icon.
                views.setTextViewText(
                    R.id.tvRemainingLevel, display.formatLevel(context, snapshot.temperature)
                )
                views.setTextColor(
                    R.id.tvRemainingLevel,
                    display.getTextColor(widgetId)
                )
                views.setRemoteTextEndDrawable(
                    R.id.tvRemainingLevel, R.drawable.ic_battery_charge_80
                )
                // Made visible explicitly because the empty-state path hides these same views.
                views.setViewVisibility(R.id.tvDeviceTime, View.VISIBLE)
                views.setViewVisibility(R.id.tvDeviceLevel, View.VISIBLE)
                views.setViewVisibility(R.id.tvRemainingLevel, View.VISIBLE)
                // Hide the message, show the battery content
                views.setViewVisibility(R.id.messageContainer, View.GONE)
                views.setViewVisibility(R.id.batteryContent, View.VISIBLE)
                // Hide the empty state
                views.setViewVisibility(R.id.emptyState, View.GONE)
            }
        } else {
            // A non-empty id shows the connecting text with its last four characters; an empty id
            // shows the awaiting-device text.
            val statusText = if (deviceId.isNotEmpty()) context.getString(
                R.string.connecting_to_id, deviceId.lastFourChars()
            ) else context.getString(R.string.awaiting_device)

            views.setTextViewText(R.id.tvMessage, statusText)
            views.setTextColor(R.id.tvMessage, messageColor)
            views.setViewVisibility(R.id.batteryContent, View.GONE)
            views.setViewVisibility(R.id.messageContainer, View.VISIBLE)
        }
        // Hide progress
        views.setViewVisibility(R.id.widgetLoading, View.GONE)
        // Update the app widget
        appWidgetManager.updateAppWidget(widgetId, views)
    }
}

/**
 * The placeholder set on the level and remaining views when there is no snapshot from the last
 * hour.
 */
private const val DEFAULT_VALUE = "--"
