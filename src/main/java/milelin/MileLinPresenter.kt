/*
 * Drives the widget list screen: at attach it colours the view from the current theme, on each
 * resume it reads the app widget ids of both widget providers and shows the loaded list outside
 * edit mode, and a click opens the configuration screen for the widget's kind.
 */
package milelin

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import app.milelin.ActiveWidgetListLoader
import app.solar.ThemeProvider
import com.belverel.sw.ion.ui_v2.widget.single_device_statistics.DeviceChangeRateWidgetProvider
import com.belverel.sw.ion.ui_v2.widget.single_device_status.DeviceBatteryStateWidgetProvider
import mvp.BasePresenter
import widget.WidgetType

/**
 * Lists the installed widgets on every resume and opens a widget's configuration on a click.
 */
class MileLinPresenter(
    private val context: Context,
    private val widgetListLoader: ActiveWidgetListLoader,
    private val themeProvider: ThemeProvider
) : BasePresenter<MileLinView>() {

    override fun onAttach() {
        view?.setPalette(themeProvider.theme)
    }

    override fun onResume() {
        // The ids are read again on every resume, so widgets placed on or removed from the home
        // screen while this screen was away are listed.
        val widgetManager = AppWidgetManager.getInstance(context)
        val widgets = widgetListLoader.apply(
            widgetManager.getAppWidgetIds(ComponentName(context, DeviceBatteryStateWidgetProvider::class.java)),
            widgetManager.getAppWidgetIds(ComponentName(context, DeviceChangeRateWidgetProvider::class.java))
        )
        view?.showWidgets(widgets, false)
    }

    fun onWidgetClick(widgetType: WidgetType, widgetId: Int) {
        when (widgetType) {
            WidgetType.BatteryState -> view?.openBatteryStateConfig(widgetId)
            WidgetType.ChangeRate -> view?.openChangeRateConfig(widgetId)
            // An Unknown widget opens nothing.
            WidgetType.Unknown -> Unit
        }
    }
}
