/*
 * Receives the system's widget broadcasts for the battery-state widget. An update request logs
 * once, then logs each id in appWidgetIds and passes it to WidgetUpdater.updateAppWidget to be
 * redrawn. Enable, disable and delete events only write log entries.
 */
package com.belverel.sw.ion.ui_v2.widget.single_device_status

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import app.core.AppLog
import org.koin.core.component.KoinComponent
import app.widget.WidgetUpdater
import widget.WidgetType

class DeviceBatteryStateWidgetProvider : AppWidgetProvider(), KoinComponent {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        AppLog.logWidget(null, "EM4-WIDGET: onUpdate")
        appWidgetIds.forEach { widgetId ->
            AppLog.logWidget(widgetId, "EM4-WIDGET: Updating ${WidgetType.BatteryState}#$widgetId")
            WidgetUpdater.updateAppWidget(context, appWidgetManager, widgetId)
        }
    }

    override fun onEnabled(context: Context) {
        AppLog.logWidget(null, "EM4-WIDGET: Widget enabled")
    }

    override fun onDisabled(context: Context) {
        AppLog.logWidget(null, "EM4-WIDGET: Widget disabled")
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { widgetId ->
            AppLog.logWidget(null, "EM4-WIDGET: Deleting ${WidgetType.BatteryState}#$widgetId")
        }
    }
}
