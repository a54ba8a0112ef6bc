/*
 * Builds coloured battery status text from a BatteryState, either as a Compose AnnotatedString or
 * as an Android SpannableString. Both builders format the temperature in the unit from the general
 * config. They colour the level by comparing it with the two remote-config thresholds and add the
 * update time from TimeFormatter. The level colour always comes from the current theme palette via
 * getPalette(), while the other colours come from the palette argument. format is just the
 * AnnotatedString builder.
 */
package app.battery.labels

import android.content.Context
import android.text.SpannableString
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import battery.BatteryState
import app.config2.GeneralConfigRepository
import app.extensions.highlightSubstring
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import app.time.TimeFormatter
import units.TemperatureUnit
import com.belverel.sw.ion.R

class BatteryStatusText(
    private val context: Context,
    private val generalConfigRepository: GeneralConfigRepository,
    private val remoteConfig: RemoteConfigManager,
    private val solarRepository: ThemeProvider
) {

    private fun getPalette(): Palette = solarRepository.theme

    private val formatter: TemperatureUnit
        get() = generalConfigRepository.current.temperatureUnit

    private val highThreshold get() = remoteConfig.batteryLevelLow
    private val lowThreshold get() = remoteConfig.batteryLevelVeryLow

    private fun formatSource(state: BatteryState) = TimeFormatter.format(state.timestamp)

    /**
     * The branches are tested in order, so a low level wins over charging. A level below
     * lowThreshold (the very-low value) is red even while charging. A level below highThreshold is
     * amber. Only levels at or above both thresholds can be green, when full or charging, or else
     * blue.
     */
    private fun selectLevelColor(state: BatteryState, palette: Palette) = when {
        state.level < lowThreshold -> palette.red
        state.level < highThreshold -> palette.amber
        state.level == 100 || state.isCharging -> palette.green
        else -> palette.blue
    }

    fun buildAnnotatedText(state: BatteryState, palette: Palette): AnnotatedString {
        val temp = formatter.format(context, formatter.convert(state.temperature))
        return buildAnnotatedString {
            // Uses getPalette() rather than the palette parameter, so the level colour follows the
            // current theme even when another palette is passed.
            withStyle(SpanStyle(Color(selectLevelColor(state, getPalette())))) {
                append("${state.level}%")
            }
            append(" / ")
            withStyle(SpanStyle(Color(palette.chartTemperature))) {
                append(temp)
            }
            append(" ")
            append(context.getString(R.string.update_source_format, formatSource(state)))
        }
    }

    fun buildSpannableText(
        state: BatteryState,
        palette: Palette = getPalette(),
    ): SpannableString {
        // At exactly 100 the full-status label replaces the percentage, and that same string is
        // the one searched for highlighting below.
        val level = if (state.level == 100) context.getString(R.string.status_label_full) else "${state.level}%"
        val temp = formatter.format(context, formatter.convert(state.temperature))

        val text = context.getString(
            R.string.battery_status_format,
            level,
            temp,
            TimeFormatter.format(state.timestamp)
        )
        val levelColor = selectLevelColor(state, getPalette())

        val spannable = SpannableString(text)
        // The spans are placed by matching the level, slash and temperature strings within the
        // already formatted text, not by fixed offsets.
        spannable.highlightSubstring(level, levelColor)
        spannable.highlightSubstring("/", palette.foreground)
        spannable.highlightSubstring(temp, palette.chartTemperature)
        return spannable
    }

    fun format(state: BatteryState, palette: Palette): AnnotatedString = buildAnnotatedText(state, palette)
}
