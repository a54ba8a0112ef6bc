/*
 * Lists the selectable themes, each with a label string resource and a dark flag that isLight
 * negates.
 */
package app.solar

import android.content.Context
import labels.DeviceInfoLabel

enum class ThemeSetting(
    private val labelRes: Int,
    val isDark: Boolean
) {
    SYSTEM(DeviceInfoLabel.themeSystem, false),
    DARK(DeviceInfoLabel.themeDark, true),
    LIGHT(DeviceInfoLabel.themeLight, false),
    NAVY(DeviceInfoLabel.themeNavy, true),
    VIOLET(DeviceInfoLabel.themeViolet, true),
    RACING_GREEN(DeviceInfoLabel.themeRacingGreen, true);

    fun isLight(): Boolean = !isDark

    fun getLabel(context: Context): String {
        return context.getString(labelRes)
    }

    companion object {
        /**
         * Indexes by declaration order, from 0 for SYSTEM to 5 for RACING_GREEN; any value outside
         * 0..5 throws ArrayIndexOutOfBoundsException.
         */
        fun fromOrdinal(ordinal: Int): ThemeSetting = values()[ordinal]
    }
}
