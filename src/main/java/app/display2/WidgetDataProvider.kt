/*
 * Derives display values for a home-screen widget from the app's configuration, billing, theme and
 * device-registry services, all injected through Koin into this singleton. Each per-widget method
 * takes a widgetId and looks up that widget's stored WidgetConfig again rather than caching it.
 * From that config's theme, opacity, color setting and device id it computes text and background
 * colors, the icon resource, the device name and the battery log. A few parameterless methods pass
 * through flags and numbers from the remote and general configuration.
 */
package app.display2

import android.content.Context
import android.graphics.Color
import battery.BatteryLog
import app.billing.BillingService
import app.billing3.Feature
import app.config2.GeneralConfigRepository
import app.devicedata.DeviceSource
import app.devices.DeviceDirectory
import app.extensions.toDisplayType
import app.extensions.toFormFactor
import app.extensions.toRemoteType
import app.monitor3.MonitorConfigStore
import app.rating2.ScoreMapper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import widget.WidgetConfig
import app.widget.ColorSetting
import app.widget.WidgetConfigRepository
import app.widget.WidgetTheme
import widget.WidgetType
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import device.DeviceType
import kotlin.math.roundToInt
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Provides widget data from existing system components.
 */
object WidgetDataProvider : KoinComponent {

    private val configService: WidgetConfigRepository by inject()
    private val settingsRepository: DeviceDirectory by inject()
    private val energyService: RemoteConfigManager by inject()
    private val displayConfig: ThemeProvider by inject()
    private val nameProvider: DeviceNameRegistry by inject()
    private val deviceRegistry: DeviceConnectionRegistry by inject()
    private val sessionManager: GeneralConfigRepository by inject()
    private val tariffRepository: MonitorConfigStore by inject()
    private val featureGate: BillingService by inject()
    val broadcastMap: IonBroadcastMap by inject()

    /**
     * Every config lookup below uses this one widget type, whatever widget the caller is drawing.
     */
    private val changeRateKey = WidgetType.ChangeRate

    // Shortcuts into the current general config
    private val session get() = sessionManager.current
    private val priceFormatter get() = session.temperatureUnit

    private fun getWidgetConfig(widgetId: Int): WidgetConfig {
        return configService.getConfig(changeRateKey, widgetId)
    }

    /**
     * The result is never Auto: Auto becomes Black when the system is in dark mode and White
     * otherwise, and any other theme is returned unchanged.
     */
    private fun resolveTheme(widgetId: Int): WidgetTheme {
        val config = getWidgetConfig(widgetId)
        val theme = config.theme
        return when (theme) {
            WidgetTheme.Auto -> if (displayConfig.isSystemInDarkMode)
                WidgetTheme.Black else WidgetTheme.White
            else -> config.theme
        }
    }

    private fun getOpacity(widgetId: Int): Float {
        return getWidgetConfig(widgetId).opacity
    }

    /**
     * Maps the widget's device to a DeviceType through its connection source; the hardware type
     * from tariffRepository is only used when the source is ThisDevice.
     */
    private fun resolveSource(widgetId: Int): DeviceType {
        val deviceId = getWidgetConfig(widgetId).deviceId
        val config = tariffRepository.getConfig(deviceId)
        val source = deviceRegistry.getSource(deviceId)
        return when (source) {
            DeviceSource.ThisDevice -> config.hardwareType.toDisplayType()
            DeviceSource.Wearable -> DeviceType.Wearable
            DeviceSource.Cloud -> deviceRegistry.getCloudType(deviceId).toRemoteType()
            DeviceSource.Unknown -> DeviceType.Unknown
        }
    }

    fun isAdvancedWidgetsEnabled(): Boolean = featureGate.isPurchased(Feature.AdvancedWidgets)

    fun getWidgetTextColor(widgetId: Int): Int {
        val theme = resolveTheme(widgetId)
        return when (getWidgetConfig(widgetId).colorSetting) {
            // Auto picks white text on a Black theme or when opacity is not above 0.5, so a White
            // theme at opacity 0.3 gives white and at 0.8 gives black.
            ColorSetting.Auto -> if (theme == WidgetTheme.Black || !(getWidgetConfig(widgetId).opacity > 0.5f)) 0xFFFFFFFF.toInt() else 0xFF000000.toInt()
            ColorSetting.White -> 0xFFFFFFFF.toInt()
            ColorSetting.Black -> 0xFF000000.toInt()
        }
    }

    fun getWidgetBackgroundColor(widgetId: Int): Int {
        val theme = resolveTheme(widgetId)
        // Opacity scales the alpha: 0 gives 0 and 1 gives 255; a Black theme at 0.5 rounds 127.5
        // to 128, giving argb(128, 0, 0, 0).
        val baseColor = if (theme == WidgetTheme.Black) 0x00 else 0xFF
        val alpha = (0xFF * getOpacity(widgetId)).roundToInt()
        return Color.argb(alpha, baseColor, baseColor, baseColor)
    }

    fun isKnownDevice(deviceId: String): Boolean {
        return deviceRegistry.getDeviceType(deviceId) != DeviceType.Unknown
    }

    fun getWidgetSettings(widgetId: Int): BatteryLog? {
        val deviceId = getWidgetConfig(widgetId).deviceId
        // Null when no battery log is stored for the widget's device id.
        return settingsRepository.batteryLogs[deviceId]
    }

    /**
     * Follows the same branches as getWidgetTextColor: the title resource goes with white text and
     * the icon resource with black text; for example, Auto with a White theme at opacity exactly
     * 0.5 gives the title resource.
     */
    fun getWidgetIconResource(widgetId: Int): Int {
        val deviceType = resolveSource(widgetId).toFormFactor()
        return when (getWidgetConfig(widgetId).colorSetting) {
            ColorSetting.Auto ->
                if (resolveTheme(widgetId) == WidgetTheme.Black)
                    ScoreMapper.getDeviceTitleRes(deviceType)
                else if (getWidgetConfig(widgetId).opacity > 0.5f)
                    ScoreMapper.getDeviceIconRes(deviceType)
                else
                    ScoreMapper.getDeviceTitleRes(deviceType)
            ColorSetting.White ->
                ScoreMapper.getDeviceTitleRes(deviceType)
            ColorSetting.Black ->
                ScoreMapper.getDeviceIconRes(deviceType)
        }
    }

    fun getWidgetName(widgetId: Int): String {
        val deviceId = getWidgetConfig(widgetId).deviceId
        return nameProvider.getAlias(deviceId)
    }

    fun formatPrice(context: Context, price: Float): String {
        // The raw value is converted first and then formatted with the given context.
        return priceFormatter.format(context, priceFormatter.convert(price))
    }

    fun getRefreshInterval(): Int = energyService.batteryLevelLow
    fun isMonitorRunning(): Boolean {
        // When this remote flag is off, the monitor is reported as running without asking the
        // service.
        if (!energyService.isWidgetShowMonitorServiceUnavailableState) return true
        return EM5CombinedMonitorService.isRunning()
    }
    fun isSessionActive(): Boolean = session.showRemoteDeviceIdentifierCodes
    fun getEnergyMode(): Int = energyService.batteryLevelVeryLow
    fun getWidgetDeviceId(widgetId: Int): String = getWidgetConfig(widgetId).deviceId
}
