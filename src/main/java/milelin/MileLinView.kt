/*
 * Calls the presenter makes on the widget list screen: colouring it, filling the list, and opening
 * a widget kind's configuration by its app widget id.
 */
package milelin

import app.milelin.ActiveWidgetModel
import app.solar.model.Palette
import mvp.BaseView

/**
 * The list of the home-screen widgets in use.
 */
interface MileLinView : BaseView {
    fun setPalette(palette: Palette)

    fun showEmptyView()

    fun showWidgets(widgets: List<ActiveWidgetModel>, editMode: Boolean)

    fun openBatteryStateConfig(appWidgetId: Int)

    fun openChangeRateConfig(appWidgetId: Int)
}
