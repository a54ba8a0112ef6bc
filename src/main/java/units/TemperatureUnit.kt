/*
 * convert maps stored Celsius to the chosen unit, and toCelsius maps a whole-number value in that
 * unit back.
 */
package units

import android.content.Context

/** Temperatures are stored in Celsius; each unit converts them for display. Stored by ordinal. */
enum class TemperatureUnit(private val symbol: String) {
    CELSIUS("°C"),
    FAHRENHEIT("°F"),
    KELVIN("K");

    fun convert(celsius: Float): Float = when (this) {
        CELSIUS -> celsius
        // For example, 31.5 °C gives 31.5 × 9 / 5 + 32 = 88.7 °F, or 304.65 K.
        FAHRENHEIT -> celsius * 9f / 5f + 32f
        KELVIN -> celsius + 273.15f
    }

    fun toDisplay(celsius: Float): Float = convert(celsius)

    fun toCelsius(value: Int): Float = when (this) {
        CELSIUS -> value.toFloat()
        // For example, 212 °F gives (212 − 32) × 5 / 9 = 100 °C.
        FAHRENHEIT -> (value - 32f) * 5f / 9f
        KELVIN -> value - 273.15f
    }

    /**
     * One decimal in the default locale, while formatValue prints the integer as it is.
     */
    fun format(context: Context, value: Float): String = String.format("%.1f %s", value, symbol)

    fun formatValue(context: Context, value: Int): String = "$value $symbol"

    fun label(context: Context): String = symbol

    fun asShortName(context: Context): String = symbol

    companion object {
        /**
         * An ordinal outside 0..2 throws.
         */
        fun fromValue(value: Int): TemperatureUnit = entries[value]

        fun fromIndex(index: Int): TemperatureUnit = entries[index]
    }
}
