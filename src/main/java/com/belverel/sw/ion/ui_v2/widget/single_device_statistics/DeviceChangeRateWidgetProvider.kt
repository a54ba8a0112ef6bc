/*
 * An app widget provider for the change-rate widget type. It only logs enable, disable and delete
 * events and hands each redraw to the shared updateWidget function. onUpdate walks every id the
 * system passes and refreshes them one at a time. Deleting a widget only logs its id here.
 */
package com.belverel.sw.ion.ui_v2.widget.single_device_statistics

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import org.koin.core.component.KoinComponent
import app.core.logWidget
import widget.WidgetType
import widget.updateWidget

class DeviceChangeRateWidgetProvider : AppWidgetProvider(), KoinComponent {

    override fun onDeleted(context : Context, appWidgetIds : IntArray) {
        appWidgetIds.forEach { id ->
            logWidget(null, "EM4-WIDGET: Deleting ${WidgetType.ChangeRate}#$id")
        }
    }

    override fun onDisabled(context : Context) {
        logWidget(null, "EM4-WIDGET: Widget disabled")
    }

    override fun onEnabled(context : Context) {
        logWidget(null, "EM4-WIDGET: Widget enabled")
    }

    override fun onUpdate(
            context : Context,
            appWidgetManager : AppWidgetManager,
            appWidgetIds : IntArray
    ) {
        // The batch message passes null as its id. The message for each widget passes that
        // widget's id.
        logWidget(null, "EM4-WIDGET: onUpdate")
        appWidgetIds.forEach { id ->
            logWidget(id, "EM4-WIDGET: Updating ${WidgetType.ChangeRate}#$id")
            updateWidget(context, appWidgetManager, id)
        }
    }
}
