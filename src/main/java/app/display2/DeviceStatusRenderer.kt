/*
 * Fills a device status widget's views from the widget's saved settings, the current theme palette
 * and a battery log. bindView first settles the background theme and the foreground color, then
 * works out the charge or drain rate text, icon and time range. It also builds a colored status
 * line from the log's first state, and finally shows or hides layouts and labels. The getters read
 * their repositories on every access, so the palette, thresholds and temperature unit are the
 * values current at call time.
 */
package app.display2

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import com.belverel.sw.ion.R
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import battery.BatteryLog
import battery.BatteryState
import app.binding.DeviceStatusBinding
import app.time.Clock
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.devices.DeviceIconMapper
import app.ext.applyTint
import app.monitor.drainRate
import app.monitor.isCharging
import app.monitor.lastState
import app.monitor.ratePerHour
import app.monitor.startState
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.fadeOutAndInvisible
import app.ext.lastFourChars
import app.ext.setStartDrawable
import app.extensions.highlightSubstring
import app.format.PercentFormatter.formatPercent
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import app.time.TimeFormatter as TimeFormat
import units.TemperatureUnit
import app.widget.ColorSetting
import app.widget.WidgetConfigRepository
import app.widget.WidgetTheme
import widget.WidgetType
import java.util.concurrent.TimeUnit

class DeviceStatusRenderer(
    private val context: Context,
    private val solarRepository: ThemeProvider,
    private val generalConfigRepository: GeneralConfigRepository,
    private val widgetConfigRepository: WidgetConfigRepository,
    private val remoteConfig: RemoteConfigManager,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val deviceConnectionRegistry: DeviceConnectionRegistry,
) {

    /**
     * Each of these getters reads its source again on every access, so a change to a repository
     * shows up the next time bindView runs.
     */
    private val solarSettings: Palette get() = solarRepository.theme
    private val generalConfig: GeneralConfig get() = generalConfigRepository.current
    private val temperatureUnit: TemperatureUnit get() = generalConfig.temperatureUnit
    private val lowThreshold: Int get() = remoteConfig.batteryLevelVeryLow
    private val criticalThreshold: Int get() = remoteConfig.batteryLevelLow

    fun bindView(
        view: DeviceStatusBinding,
        widgetId: Int,
        selectedDeviceId: String,
        log: BatteryLog
    ) {
        // Settings are looked up by the ChangeRate widget type together with this widget's id, and
        // supply the theme, color setting and opacity used below.
        val model = widgetConfigRepository.getConfig(WidgetType.ChangeRate, widgetId)

        val themeValue = model.theme.let { theme ->
            when (theme) {
                // Auto follows the solar repository's dark mode.
                WidgetTheme.Auto -> if (solarRepository.isSystemInDarkMode) WidgetTheme.Black else WidgetTheme.White
                else -> theme
            }
        }

        // Auto picks white on a Black theme or when opacity is at most 0.5, otherwise black. For
        // example, a White theme at opacity 0.3 gives white, and at 0.8 gives black.
        var colorValue = when (model.colorSetting) {
            ColorSetting.Black -> Color.BLACK
            ColorSetting.White -> Color.WHITE
            ColorSetting.Auto -> {
                val isDarkBackground = themeValue == WidgetTheme.Black
                val isTransparentOrSolid = model.opacity > 0.5f
                if (isDarkBackground || !isTransparentOrSolid) Color.WHITE else Color.BLACK
            }
        }

        // The first entry of the log's states drives the status line, the colors and the recent
        // check, and is null when the log has no states.
        val darkThemeDeviceState: BatteryState? = log.states.firstOrNull()

        // The time range is filled only when a drain or charge rate is positive. It spans the
        // start state's timestamp to the last state's timestamp.
        val lastChargedRangeSlice = if (log.drainRate > 0 || log.ratePerHour > 0) {
            val format = context.getString(
                R.string.change_rate_range,
                TimeFormat.formatTime(log.startState.timestamp),
                TimeFormat.formatTime(log.lastState.timestamp)
            )
            format
        } else {
            ""
        }

        val isColorAdjusted = darkThemeDeviceState != null
        val isColorTransparentOrSolid = log.isCharging
        // Green needs three things: a state exists, the log is charging, and the hourly rate is
        // positive. Every other case, including draining, falls back to blue.
        val colorChanged = if (isColorAdjusted && isColorTransparentOrSolid && log.ratePerHour > 0) {
            solarSettings.green
        } else {
            solarSettings.blue
        }

        // Charging with a positive rate is checked before draining, so the up arrow wins if both
        // rates are positive. The value is 0 when neither rate applies.
        val changeRateIcon = when {
            isColorTransparentOrSolid && log.ratePerHour > 0 -> R.drawable.ic_arrow_up
            log.drainRate > 0 -> R.drawable.ic_arrow_down
            else -> 0
        }

        // Uses the same branch order as the icon, so the text and the arrow always agree.
        val changeRateText = if (isColorTransparentOrSolid && log.ratePerHour > 0) {
            context.getString(R.string.change_rate_charging, formatPercent(log.ratePerHour))
        } else if (log.drainRate > 0) {
            context.getString(R.string.change_rate_discharging, formatPercent(log.drainRate))
        } else {
            ""
        }

        // The latest state counts as recent when it is less than a day old.
        val isRecent = darkThemeDeviceState != null &&
            Clock.now() - darkThemeDeviceState.timestamp < TimeUnit.DAYS.toMillis(1L)

        val statusText: SpannableString? = if (darkThemeDeviceState != null) {
            // A level of exactly 100 shows the full-battery string instead of "100%", and that
            // exact string is highlighted later.
            val formattedLevel = if (darkThemeDeviceState.level == 100)
                context.getString(R.string.battery_full)
            else
                "${darkThemeDeviceState.level}%"
            // The stored temperature is converted into the configured unit before it is formatted.
            val info = temperatureUnit.format(context, temperatureUnit.convert(darkThemeDeviceState.temperature))
            val lastSeenLabel =
                if (isRecent) TimeFormat.formatTime(darkThemeDeviceState.timestamp)
                else TimeFormat.formatDate(darkThemeDeviceState.timestamp)

            SpannableString(context.getString(R.string.change_rate_last_seen, formattedLevel, info, lastSeenLabel)).also { spannable ->
                val levelColor = when {
                    // Thresholds are checked in order. With lowThreshold 10 and criticalThreshold
                    // 20, level 5 is red, level 15 is amber, and level 50 takes the rate color.
                    darkThemeDeviceState.level < lowThreshold -> solarSettings.red
                    darkThemeDeviceState.level < criticalThreshold -> solarSettings.amber
                    else -> colorChanged
                }
                spannable.highlightSubstring(formattedLevel, levelColor)
                // The "/" separator takes the foreground color, and the temperature takes the
                // chart temperature color.
                spannable.highlightSubstring("/", colorValue)
                spannable.highlightSubstring(info, solarSettings.chartTemperature)
            }
        } else null

        // An empty device id swaps the device layout for the empty layout. The device layout
        // becomes invisible rather than gone, so it still holds its space.
        if (selectedDeviceId.isEmpty()) {
            view.deviceLayout.fadeOutAndInvisible()
            view.emptyLayout.fadeInAndVisible()
            view.emptyStateLabel.setTextColor(colorValue)
        } else {
            view.deviceLayout.fadeInAndVisible()
            view.emptyLayout.fadeOutAndGone()
        }

        // Only the White theme uses the light background, so Black, including Auto in dark mode,
        // uses the dark one. Opacity is applied as the background's alpha.
        val widgetLayoutValue = if (themeValue == WidgetTheme.White) R.drawable.view_widget_background_light else R.drawable.view_widget_background_dark
        view.background.setBackgroundResource(widgetLayoutValue)
        view.background.alpha = model.opacity

        // The icon comes from the device type registered for this id and is tinted with the
        // foreground color.
        val iconResource = DeviceIconMapper.iconFor(deviceConnectionRegistry.getDeviceType(selectedDeviceId))
        view.deviceIcon.setImageResource(iconResource)
        view.deviceIcon.drawable.applyTint(colorValue)

        view.deviceName.text = deviceNameRegistry.getAlias(selectedDeviceId)
        view.deviceName.setTextColor(colorValue)

        // Only the last four characters of the id are shown.
        val idSlice = selectedDeviceId.lastFourChars()
        view.deviceId.text = idSlice

        // Stats are shown only for a state less than a day old. Otherwise the awaiting-update
        // label and spinner replace the status, rate and range labels.
        if (darkThemeDeviceState != null && isRecent) {
            view.statusLabel.text = statusText
            view.statusLabel.setTextColor(colorValue)
            view.changeRateLabel.text = changeRateText
            view.changeRateLabel.setTextColor(colorChanged)
            view.changeRateLabel.setStartDrawable(changeRateIcon)
            view.changeRateRangeLabel.text = lastChargedRangeSlice
            view.changeRateRangeLabel.setTextColor(colorChanged)

            view.changeRateLabel.fadeInAndVisible()
            view.statusLabel.fadeInAndVisible()
            view.awaitingUpdateLabel.fadeOutAndGone()
            view.awaitingUpdateLoadingSpinner.fadeOutAndGone()
            view.changeRateRangeLabel.fadeInAndVisible()
        } else {
            view.awaitingUpdateLabel.text = context.getString(R.string.change_rate_awaiting_update)
            view.awaitingUpdateLabel.setTextColor(colorValue)

            view.changeRateLabel.fadeOutAndGone()
            view.statusLabel.fadeOutAndGone()
            view.awaitingUpdateLabel.fadeInAndVisible()
            view.awaitingUpdateLoadingSpinner.fadeInAndVisible()
            view.changeRateRangeLabel.fadeOutAndGone()
        }
    }
}
