/*
 * Models the two kinds of rows in the active widget list, section headers and widget rows, and
 * each subclass fixes its kind through the constructor.
 */
package app.milelin

import device.DeviceType
import widget.WidgetType

// kind doubles as the adapter's view type
sealed class ActiveWidgetModel constructor(val kind: Int) {
    companion object {
        /**
         * These values are matched in ActiveWidgetAdapter.onCreateViewHolder, so they must stay
         * distinct.
         */
        const val SECTION_HEADER_TYPE = 0
        const val BATTERY_WIDGET_TYPE = 1
    }

    class SectionHeaderModel(val title: String, val widgetType: WidgetType) : ActiveWidgetModel(SECTION_HEADER_TYPE)

    class WidgetModel(
        val widgetId: Int,
        val widgetType: WidgetType,
        val deviceId: String,
        val deviceName: String,
        val deviceType: DeviceType
    ) : ActiveWidgetModel(BATTERY_WIDGET_TYPE)
}
