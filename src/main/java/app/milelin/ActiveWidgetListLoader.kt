/*
 * Turns two arrays of widget ids into the adapter's row list, with one titled section per widget
 * type. For each id it reads the widget config, then looks up the device's alias and type from the
 * registries. The change-rate section is built only when the AdvancedWidgets feature is purchased.
 */
package app.milelin

import com.belverel.sw.ion.R

import android.content.Context
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.billing.BillingService
import app.billing3.Feature
import mapping.ListProvider
import app.widget.WidgetConfigRepository
import widget.WidgetType

class ActiveWidgetListLoader(
    private val context: Context,
    private val widgetConfigRepository: WidgetConfigRepository,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val deviceConnectionRegistry: DeviceConnectionRegistry,
    private val billingRepository: BillingService
): ListProvider<IntArray, IntArray, List<ActiveWidgetModel>> {
    /**
     * An empty id array yields an empty list with no header. Otherwise the header is added first
     * and then one row per id whose device alias is non-empty. For example, with ids 5 and 7,
     * where device 7 has an empty alias, the result is the header plus the row for 5. The header
     * stays even if every row is skipped.
     */
    private fun buildWidgetList(name: String, widgetType: WidgetType, widgetIds: IntArray): List<ActiveWidgetModel> {
        val widgets = mutableListOf<ActiveWidgetModel>()

        if (widgetIds.isNotEmpty()) {
            widgets.add(ActiveWidgetModel.SectionHeaderModel(name, WidgetType.BatteryState))
            for (widgetId in widgetIds) {
                val batteryState = widgetConfigRepository.getConfig(widgetType, widgetId)
                val deviceName = deviceNameRegistry.getAlias(batteryState.deviceId)
                val deviceType = deviceConnectionRegistry.getDeviceType(batteryState.deviceId)
                if (deviceName.isNotEmpty()) {
                    widgets.add(
                        ActiveWidgetModel.WidgetModel(
                            widgetId = widgetId,
                            widgetType = widgetType,
                            deviceId = batteryState.deviceId,
                            deviceName = deviceName,
                            deviceType = deviceType)
                    )
                }
            }
        }

        return widgets
    }

    /**
     * The battery-state section always comes first. The change-rate section is appended after it
     * only when AdvancedWidgets is purchased; otherwise changeRateWidgetIds is ignored entirely.
     */
    override fun apply(batteryStateWidgetIds: IntArray, changeRateWidgetIds: IntArray): List<ActiveWidgetModel> {
        val models = mutableListOf<ActiveWidgetModel>()
        val batteryStateTitle = context.getString(R.string.battery_state_title)
        models.addAll(buildWidgetList(batteryStateTitle, WidgetType.BatteryState, batteryStateWidgetIds))
        if (this.billingRepository.isPurchased(Feature.AdvancedWidgets)) {
            val changeRateTitle = context.getString(R.string.change_rate_widget_title)
            models.addAll(buildWidgetList(changeRateTitle, WidgetType.ChangeRate, changeRateWidgetIds))
        }
        return models
    }
}
