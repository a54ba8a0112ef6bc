/*
 * Builds and pushes the RemoteViews for one home-screen battery widget, reading all of its
 * settings and data from WidgetDataProvider by widget id. It first wires three tap targets to
 * pending intents. It then chooses one of three layouts: a stopped-monitor message, an
 * enable-widgets hint, or the active view. Inside the active view it shows either a status-text
 * group or a last-entry group, depending on whether a state from the last two hours exists. In
 * every case the progress view is hidden and the manager updated at the end.
 */
package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.view.View
import android.widget.RemoteViews
import app.core.AppLog
import app.display2.WidgetDataProvider
import app.ext.getColorRes
import app.ext.lastFourChars
import app.ext.setRemoteTextStartDrawable
import app.extensions.highlightSubstring
import app.util.TimeUtils
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.ui_v2.launch.HandheldServiceLaunchActivity
import com.belverel.sw.ion.ui_v2.log_viewer.BatteryLogViewerActivity
import app.time.TimeFormatter
import app.format.PercentFormatter
import app.monitor.lastState
import app.monitor.ratePerHour
import app.monitor.startState
import app.monitor.fastChargeRate
import app.monitor.isFastCharging
import java.util.concurrent.TimeUnit
import widget.WidgetType

/**
 * updateAppWidget receives this freshly built RemoteViews each call, so every view the current
 * layout needs must be set here rather than relying on an earlier update.
 */
fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    // Construct the RemoteViews object
    AppLog.logWidget(null, message =  "EM4-WIDGET: UpdateAppWidget")
    val views = RemoteViews(context.packageName, R.layout.widget_managed_layout)

    val profile = WidgetDataProvider
    val deviceId = profile.getWidgetDeviceId(appWidgetId)
    val textColor = profile.getWidgetTextColor(appWidgetId)

    views.setInt(
        R.id.background,
        "setBackgroundColor",
        profile.getWidgetBackgroundColor(appWidgetId)
    )

    val intent = Intent(context, HandheldServiceLaunchActivity::class.java)
    // Request codes are the widget id plus 2000, 2200 or 2400, keeping the three intents of one
    // widget apart from each other and from other widgets. For example, widget 7 gets 2007, 2207
    // and 2407. With FLAG_UPDATE_CURRENT, a shared code would overwrite extras.
    val startActivity = PendingIntent.getActivity(
        context, appWidgetId + 2000, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val broadcastMap: IonBroadcastMap = profile.broadcastMap
    val broadcastIntent = Intent(broadcastMap.widgetAddedAction).apply {
        // Sends the ChangeRate ordinal, so reordering WidgetType constants changes the value the
        // receiver reads.
        putExtra(broadcastMap.widgetTypeKey,  WidgetType.ChangeRate.ordinal)
        putExtra(broadcastMap.widgetIdKey, appWidgetId)
    }
    val broadcast = PendingIntent.getBroadcast(
        context, appWidgetId + 2200,
        broadcastIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val logsIntent = Intent(context, BatteryLogViewerActivity::class.java)
    // The log viewer opens on this widget's device through the device_id extra.
    logsIntent.putExtra("device_id", deviceId)
    val viewLogs = PendingIntent.getActivity(
        context, appWidgetId + 2400, logsIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    views.setOnClickPendingIntent(R.id.widgetRefresh, broadcast)
    views.setOnClickPendingIntent(R.id.widgetIcon, startActivity)
    views.setOnClickPendingIntent(R.id.ic_viewLogs, viewLogs)

    // Order of checks: a stopped monitor wins over everything; an unknown device or disabled
    // advanced widgets shows the enable hint; only then is the full view built.
    if (!profile.isMonitorRunning()) {
        views.setTextViewText(
            R.id.inactive_title,
            context.getString(R.string.battery_monitor_is_stopped_widget)
        )
        views.setTextColor(R.id.inactive_title, textColor)
        views.setViewVisibility(R.id.active_group, View.GONE)
        views.setViewVisibility(R.id.inactive_group, View.VISIBLE)
    } else if (!profile.isKnownDevice(deviceId)
        || !profile.isAdvancedWidgetsEnabled()
    ) {
        val title = context.getString(R.string.enable_home_widgets_hint)

        views.setTextViewText(R.id.inactive_title, title)
        views.setTextColor(R.id.inactive_title, textColor)

        views.setViewVisibility(R.id.active_group, View.GONE)
        views.setViewVisibility(R.id.inactive_group, View.VISIBLE)
    } else {

        val widgetName = profile.getWidgetName(appWidgetId)
        views.setTextColor(R.id.name, profile.getWidgetTextColor(appWidgetId))

        views.setTextViewText(R.id.name, widgetName)

        val iconResId = profile.getWidgetIconResource(appWidgetId)

        views.setImageViewResource(R.id.deviceIcon, iconResId)
        var lastEntryPrice: SpannableString? = null
        val log = profile.getWidgetSettings(appWidgetId)
        val states = log?.states
        // The first element of states is used as the entry; it stays null when there is no log, no
        // states or an empty list.
        val lastEntry = if (log != null && states != null)
            states.firstOrNull()
        else null

        var statusInfo = ""
        var statusSubInfo = ""
        var color: Int
        var icon: Int
        // The time range from startState to lastState is filled only while charging at a positive
        // rate or fast charging at a positive fast rate; otherwise statusInfo stays empty.
        if (log != null && (log.ratePerHour > 0 || log.isFastCharging && log.fastChargeRate > 0)) {
            statusInfo = context.getString(
                R.string.time_range,
                TimeFormatter.formatTime(log.startState.timestamp),
                TimeFormatter.formatTime(log.lastState.timestamp)
            )
        }
        if (log != null && (log.ratePerHour > 0 || log.isFastCharging && log.fastChargeRate > 0)) {
            // Fast charging takes precedence: yellow with the lightning icon and the fast rate.
            // Plain charging uses orange with the charging icon and ratePerHour. Not charging
            // keeps orange with icon 0.
            if (log.isFastCharging && log.fastChargeRate > 0) {
                statusSubInfo = context.getString(
                    R.string.fast_charge_rate_per_hour,
                    PercentFormatter.formatRate(log.fastChargeRate)
                )
                color = getColorRes(context, R.color.yellow_status)
                icon = R.drawable.ic_lightning_small
            } else {
                statusSubInfo = context.getString(
                    R.string.charge_rate_per_hour_short,
                    PercentFormatter.formatRate(log.ratePerHour)
                )
                color = getColorRes(context, R.color.orange_status)
                icon = R.drawable.ic_charging_small
            }
        } else {
            color = getColorRes(context, R.color.orange_status)
            icon = 0
        }
        // Entries younger than 24 hours show the time, older ones the date. recentOnly decides
        // which group is shown below. For example, an entry 90 minutes old is recent; one 3 hours
        // old shows the status group.
        val showDate: Boolean =
            lastEntry != null && TimeUtils.nowMillis() - lastEntry.timestamp < TimeUnit.DAYS.toMillis(
                1
            )
        val recentOnly: Boolean =
            lastEntry != null && TimeUtils.nowMillis() - lastEntry.timestamp < TimeUnit.HOURS.toMillis(
                2
            )
        if (lastEntry != null) {
            val energyMode = profile.getRefreshInterval()
            val adaptive = profile.getEnergyMode()
            // A full battery shows the abbreviation resource instead of 100%, and
            // highlightSubstring later searches for this exact text.
            val formattedPercent = if (lastEntry.level == 100)
                context.getString(R.string.full_battery_abbreviation)
            else
                "${lastEntry.level}%"
            val formattedPrice = profile.formatPrice(context, lastEntry.temperature)
            val time: String = if (showDate)
                TimeFormatter.formatTime(lastEntry.timestamp)
            else
                TimeFormatter.formatDate(lastEntry.timestamp)
            val value =
                context.getString(R.string.battery_widget_entry, formattedPercent, formattedPrice, time)
            // Thresholds are checked in order: below adaptive gives green, below energyMode gives
            // blue, otherwise the charge colour. With adaptive 20, energyMode 50 and level 35, the
            // result is blue.
            val valueColor =
                if (lastEntry.level < adaptive)
                    getColorRes(context, R.color.green_status)
                else if (lastEntry.level < energyMode)
                    getColorRes(context, R.color.blue_status)
                else
                    color
            // Colours the percent with valueColor, any slash with the widget text colour, and the
            // formatted value in blue, inside the combined entry string.
            lastEntryPrice = SpannableString(value).apply {
                highlightSubstring(
                    formattedPercent,
                    valueColor
                )
                highlightSubstring("/", textColor)
                highlightSubstring(
                    formattedPrice,
                    getColorRes(context, R.color.blue_status)
                )
            }
        }
        // During an active session, the last four characters of the device id appear in the
        // session colour; otherwise that view is hidden.
        if (profile.isSessionActive()) {
            views.setTextViewText(R.id.monitorStatusWithDevice, deviceId.lastFourChars())

            views.setTextColor(
                R.id.monitorStatusWithDevice,
                getColorRes(context, R.color.session_status)
            )

            views.setViewVisibility(R.id.monitorStatusWithDevice, View.VISIBLE)
        }else{
            views.setViewVisibility(R.id.monitorStatusWithDevice, View.GONE)
        }
        // Without a log, without states, or with an entry older than two hours, the three
        // last-entry views are hidden and the status info and subtext views are shown instead.
        if (log == null || states.isNullOrEmpty() || !recentOnly) {
            views.setViewVisibility(R.id.widgetLastEntry2, View.GONE)

            views.setViewVisibility(R.id.widgetLastEntry, View.GONE)

            views.setViewVisibility(R.id.widgetSentence, View.GONE)

            views.setTextViewText(R.id.widgetSentence, statusInfo)

            views.setTextColor(R.id.appWidgetStatusSubText, textColor)

            views.setViewVisibility(R.id.appWidgetStatusInfo, View.VISIBLE)
            views.setViewVisibility(R.id.appWidgetStatusSubText, View.VISIBLE)
        } else {
            // Fills the rate line with the chosen colour and icon, the time range, and the
            // highlighted entry, then swaps visibility to the last-entry group.
            views.setTextViewText(R.id.widgetLastEntry, statusSubInfo)

            views.setTextColor(R.id.widgetLastEntry, color)

            views.setRemoteTextStartDrawable(R.id.widgetLastEntry, icon)

            views.setTextViewText(R.id.widgetSentence, statusInfo)

            views.setTextColor(R.id.widgetSentence, color)
            views.setTextColor(R.id.widgetLastEntry2, textColor)

            views.setTextViewText(R.id.widgetLastEntry2, lastEntryPrice)

            views.setViewVisibility(R.id.widgetLastEntry2, View.VISIBLE)

            views.setViewVisibility(R.id.widgetLastEntry, View.VISIBLE)

            views.setViewVisibility(R.id.widgetSentence, View.VISIBLE)
            views.setViewVisibility(R.id.appWidgetStatusInfo, View.GONE)
            views.setViewVisibility(R.id.appWidgetStatusSubText, View.GONE)
        }
        // The active group is revealed only after its inner views are set, replacing any inactive
        // message from an earlier update.
        views.setViewVisibility(R.id.inactive_group, View.GONE)
        views.setViewVisibility(R.id.active_group, View.VISIBLE)
    }
    // Hidden in all three branches, so a completed update never leaves the loading indicator
    // visible.
    views.setViewVisibility(R.id.app_widget_progress, View.GONE)

    appWidgetManager.updateAppWidget(appWidgetId, views)
}
