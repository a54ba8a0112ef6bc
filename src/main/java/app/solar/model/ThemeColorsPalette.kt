/*
 * Bundles theme-dependent style resource ids and ARGB color ints into one value for code that
 * works with Int colors rather than Compose Color. Accent and chart fields default to ThemeColors
 * values converted with toArgb, while backgrounds, dividers and foregrounds must be supplied per
 * theme.
 */
package app.solar.model

import android.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.solar.ThemeSetting

/**
 * Defaulted and required parameters are interleaved, so construction is practical only with named
 * arguments. Any field left out keeps the shared accent value regardless of themeSetting.
 */
data class Palette(
    val themeSetting: ThemeSetting,                // THEME
    val alertDialogStyle: Int,         // STYLE
    val warningAlertDialogStyle: Int,  // STYLE
    val datePickerStyle: Int,          // STYLE
    val timePickerStyle: Int,          // STYLE
    val foreground: Int,               // COLOR
    val foregroundDark: Int,           // COLOR
    val blue: Int = ThemeColors.blue.toArgb(),
    val green: Int = ThemeColors.green.toArgb(),
    val red: Int = ThemeColors.red.toArgb(),
    val amber: Int = ThemeColors.amber.toArgb(),
    val grey: Int = ThemeColors.grey.toArgb(),
    val blueGrey: Int = ThemeColors.blueGrey.toArgb(),
    val silver: Int = ThemeColors.lightGrey.toArgb(),
    val black: Int = Color.BLACK,      // COLOR
    val white: Int = Color.WHITE,      // COLOR
    val divider: Int,                  // COLOR
    val backgroundPrimary: Int,        // COLOR
    val backgroundPrimaryDark: Int,    // COLOR
    val listItemBackgroundColor: Int,  // COLOR
    val chartEnergy: Int = ThemeColors.blue.toArgb(),
    val chartVoltage: Int = ThemeColors.amber.toArgb(),
    val chartTemperature: Int = ThemeColors.red.toArgb(),
    val switchPalette: SwitchPalette,  // SWITCH
    val widgetPalette: WidgetPalette,  // WIDGET
    val foregroundButtonColor: Int,
    val foregroundTopAppBar1: Int,
    val foregroundTopAppBar2: Int,
    val foregroundButtonTextColor: Int,
    val foregroundHighlightColor: Int,
    val transparent99: Int,
    val transparent50: Int,
    val backgroundListHeader: Int,
    val foregroundDestructive: Int,
    val backgroundFloating: Int

) {

    // Computed on each read from themeSetting, so it cannot disagree with the setting stored in
    // this instance.
    val isDarkTheme: Boolean
        get() = themeSetting.isDark

    // The property and the function below both return backgroundPrimary. They can share a name
    // because the property compiles to a getter named getBackgroundColor.
    val backgroundColor: Int
        get() = backgroundPrimary

    fun backgroundColor(): Int = backgroundPrimary
}
