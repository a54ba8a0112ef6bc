package app.solar.model

import android.graphics.Color
import app.solar.ThemeSetting

/**
 * Colour fields hold android.graphics.Color ARGB ints, not Compose Color. Only black and white
 * have defaults; every other field must be given.
 */
data class Palette(
    val themeSetting: ThemeSetting,                // THEME
    val alertDialogStyle: Int,         // STYLE
    val warningAlertDialogStyle: Int,  // STYLE
    val datePickerStyle: Int,          // STYLE
    val timePickerStyle: Int,          // STYLE
    val foreground: Int,               // COLOR
    val foregroundDark: Int,           // COLOR
    val blue: Int,                     // COLOR
    val green: Int,                    // COLOR
    val red: Int,                      // COLOR
    val amber: Int,                    // COLOR
    val grey: Int,                     // COLOR
    val blueGrey: Int,                 // COLOR
    val silver: Int,                   // COLOR
    val black: Int = Color.BLACK,      // COLOR
    val white: Int = Color.WHITE,      // COLOR
    val divider: Int,                  // COLOR
    val backgroundPrimary: Int,        // COLOR
    val backgroundPrimaryDark: Int,    // COLOR
    val listItemBackgroundColor: Int,  // COLOR
    val chartEnergy: Int,              // COLOR
    val chartVoltage: Int,             // COLOR
    val chartTemperature: Int,         // COLOR
    val switchPalette: SwitchPalette,  // SWITCH
    val widgetPalette: WidgetPalette   // WIDGET

) {

    /**
     * Derived from themeSetting rather than stored, so copy() with a new setting updates it. Not
     * being a constructor property, it is left out of equals and hashCode.
     */
    val isDarkTheme: Boolean
        get() = themeSetting.isDark
}
