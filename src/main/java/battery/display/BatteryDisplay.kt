/*
 * Works out what the battery-state widget shows for one widget index: its text, tint and icon
 * colors, its icon sizes, and its device id, name and type. Every per-widget call first reads the
 * stored config for WidgetType.BatteryState at that index. It then combines that config with the
 * theme, the remote level thresholds and the device registries. The Auto theme is resolved in one
 * place, so text and icon choices stay in step. All dependencies are injected lazily by Koin, so
 * Koin must be started before any member is read.
 */
package battery.display

import com.belverel.sw.ion.R

import android.content.Context
import android.graphics.Color
import app.config2.GeneralConfigRepository
import app.devicedata.DeviceSource
import battery.BatteryState
import app.devices.DeviceDirectory
import app.ext.getColorRes
import app.extensions.toDisplayType
import app.extensions.toFormFactor
import app.extensions.toRemoteType
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.monitor3.MonitorConfigStore
import app.rating2.ScoreMapper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import units.TemperatureUnit
import app.widget.ColorSetting
import app.widget.WidgetConfigRepository
import app.widget.WidgetTheme
import widget.WidgetType
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import device.DeviceType
import kotlin.math.roundToInt
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object BatteryDisplay : KoinComponent {

    private val stateStore: WidgetConfigRepository by inject()
    private val deviceDirectory: DeviceDirectory by inject()
    private val monitorSettings: RemoteConfigManager by inject()
    private val themeSettings: ThemeProvider by inject()
    private val nameFormatter: DeviceNameRegistry by inject()
    private val deviceTypeRegistry: DeviceConnectionRegistry by inject()
    private val deviceManager: GeneralConfigRepository by inject()
    private val deviceConfigs: MonitorConfigStore by inject()
    val broadcastMap: IonBroadcastMap by inject()

    private val batteryStateKey = WidgetType.BatteryState

    val monitorLevel: Int
        get() = monitorSettings.batteryLevelVeryLow

    // Auto follows the system dark mode setting
    private fun resolveColor(index: Int): WidgetTheme {
        val level = stateStore.getConfig(batteryStateKey, index)
        return when (level.getTheme()) {
            // The system mode is read on every call, so switching dark mode takes effect on the
            // next render without any stored state changing.
            WidgetTheme.Auto -> if (themeSettings.isSystemInDarkMode) WidgetTheme.Black else WidgetTheme.White
            else -> level.getTheme()
        }
    }

    /**
     * With the Auto setting, a Black theme always gives white text. Otherwise an opacity above 0.5
     * (for example 0.8) gives black text, and 0.5 or less gives white. getBatteryColor uses this
     * same opacity as its background alpha.
     */
    fun getTextColor(index: Int): Int {
        val textColor = resolveColor(index)
        val colorSetting = stateStore.getConfig(batteryStateKey, index).getColorSetting()
        return when (colorSetting) {
            ColorSetting.Auto -> when {
                textColor == WidgetTheme.Black -> Color.WHITE
                stateStore.getConfig(batteryStateKey, index).getOpacity() > 0.5f -> Color.BLACK
                else -> Color.WHITE
            }
            ColorSetting.White -> Color.WHITE
            ColorSetting.Black -> Color.BLACK
        }
    }

    fun isKnownDevice(deviceId: String): Boolean =
        deviceTypeRegistry.getDeviceType(deviceId) != DeviceType.Unknown

    val isMonitorRunning: Boolean
        get() {
            // When the remote flag is off, this reports true, so the widget never shows the
            // service-unavailable state.
            if (!monitorSettings.isWidgetShowMonitorServiceUnavailableState) return true
            return EM5CombinedMonitorService.isRunning()
        }

    val isConnected: Boolean
        get() = deviceManager.current.showRemoteDeviceIdentifierCodes

    private val formatter: TemperatureUnit
        get() = deviceManager.current.temperatureUnit

    /**
     * The unit is read from the current general config on each call, so a settings change applies
     * on the next format.
     */
    fun formatLevel(context: Context, value: Float): String =
        formatter.format(context, formatter.convert(value))

    /**
     * Alpha is the stored opacity scaled to 0–255: an opacity of 0.6 gives round(153.0) = 153. The
     * channels are 0 for a Black theme and 255 otherwise, so the result is a translucent black or
     * white.
     */
    fun getBatteryColor(index: Int): Int {
        val textColor = resolveColor(index)
        val channel = if (textColor == WidgetTheme.Black) 0 else 255
        return Color.argb(
            (255f * getBatteryLevel(index)).roundToInt(),
            channel, channel, channel
        )
    }

    fun getBatteryLevel(index: Int): Float = stateStore.getConfig(batteryStateKey, index).getOpacity()

    /**
     * The checks run in order, so the levelLimit band is reached only for levels above
     * monitorLevel. With thresholds 5 and 15: level 3 gives the label size, 10 gives the headline
     * size, and 100 gives the caption size. Level 50 gives the caption size when preferCaption is
     * set and the body size otherwise.
     */
    fun getIconForLevel(level: Int, preferCaption: Boolean): Int {
        return when {
            level <= monitorLevel -> ScoreMapper.getLabelSize(level)
            level <= levelLimit -> ScoreMapper.getHeadlineSize(level)
            level == 100 -> ScoreMapper.getCaptionSize(level)
            preferCaption -> ScoreMapper.getCaptionSize(level)
            else -> ScoreMapper.getBodySize(level)
        }
    }

    /**
     * Uses the same band order as getIconForLevel. Levels outside every band fall back to the
     * widget's text color.
     */
    fun getBackgroundColor(context: Context, index: Int, level: Int): Int {
        return when {
            level <= monitorLevel -> context.getColorRes(R.color.galsalia_widget_status_connection_error_color)
            level <= levelLimit -> context.getColorRes(R.color.galsalia_widget_status_connection_lost_color)
            level == 100 -> context.getColorRes(R.color.galsalia_widget_status_off_color)
            else -> getTextColor(index)
        }
    }

    /**
     * Read from remote config on every access, like monitorLevel, so the thresholds are never
     * cached here.
     */
    private val levelLimit: Int
        get() = monitorSettings.batteryLevelLow

    fun getDeviceInfo(index: Int): BatteryState? {
        val deviceId = stateStore.getConfig(batteryStateKey, index).getDeviceId()
        // Returns null when the directory holds no battery state for the configured device id.
        return deviceDirectory.batteryStates[deviceId]
    }

    /**
     * Follows the same Auto, White and Black decision as getTextColor. Where the text would be
     * white it picks the title resource, and where it would be black it picks the icon resource.
     */
    fun getIndicatorColor(index: Int): Int {
        val formFactor = getDeviceType(index).toFormFactor()
        val colorSetting = stateStore.getConfig(batteryStateKey, index).getColorSetting()
        return when (colorSetting) {
            ColorSetting.Auto -> when {
                resolveColor(index) == WidgetTheme.Black -> ScoreMapper.getDeviceTitleRes(formFactor)
                stateStore.getConfig(batteryStateKey, index).getOpacity() > 0.5f -> ScoreMapper.getDeviceIconRes(formFactor)
                else -> ScoreMapper.getDeviceTitleRes(formFactor)
            }
            ColorSetting.White -> ScoreMapper.getDeviceTitleRes(formFactor)
            ColorSetting.Black -> ScoreMapper.getDeviceIconRes(formFactor)
        }
    }

    fun getDeviceId(index: Int): String = stateStore.getConfig(batteryStateKey, index).getDeviceId()

    fun getDeviceLabel(index: Int): String {
        val deviceId = stateStore.getConfig(batteryStateKey, index).getDeviceId()
        return nameFormatter.getAlias(deviceId)
    }

    private fun getDeviceType(index: Int): DeviceType {
        val deviceId = stateStore.getConfig(batteryStateKey, index).getDeviceId()
        val monitorConfig = deviceConfigs.getConfig(deviceId)
        // The registry's source decides how the type is found. A local device uses its configured
        // hardware type, a wearable gets a fixed type, a cloud device uses its cloud type, and an
        // unknown source gives DeviceType.Unknown.
        return when (deviceTypeRegistry.getSource(deviceId)) {
            DeviceSource.ThisDevice -> monitorConfig.hardwareType.toDisplayType()
            DeviceSource.Wearable -> DeviceType.Wearable
            DeviceSource.Cloud -> deviceTypeRegistry.getCloudType(deviceId).toRemoteType()
            DeviceSource.Unknown -> DeviceType.Unknown
        }
    }
}
