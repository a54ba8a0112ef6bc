/*
 * Converts stored millivolts to the chosen unit and formats them with its symbol; the other
 * conversion methods delegate to convert and the name getters return the symbol.
 */
package units

import android.content.Context

/** Voltages are stored in millivolts; each unit converts them for display. Stored by ordinal. */
enum class ElectricPotentialUnit(private val symbol: String) {
    Volts("V"),
    Millivolts("mV");

    fun convert(millivolts: Number): Float = when (this) {
        // For example, 3900 mV becomes 3.9 V, which format shows as 3.90 V, while millivolts show
        // with no decimals as 3900 mV; the decimal mark follows the default locale.
        Volts -> millivolts.toFloat() / 1000f
        Millivolts -> millivolts.toFloat()
    }

    fun convertForDisplay(millivolts: Number): Float = convert(millivolts)

    fun convertReading(millivolts: Number): Float = convert(millivolts)

    fun format(context: Context): String = symbol

    fun format(context: Context, value: Float): String = when (this) {
        Volts -> String.format("%.2f %s", value, symbol)
        Millivolts -> String.format("%.0f %s", value, symbol)
    }

    fun label(context: Context): String = symbol

    fun asShortName(context: Context): String = symbol

    companion object {
        /**
         * Both lookups index by ordinal, so reordering entries changes what stored settings mean,
         * and an index outside 0..1 throws.
         */
        fun fromValue(value: Int): ElectricPotentialUnit = entries[value]

        fun fromIndex(index: Int): ElectricPotentialUnit = entries[index]
    }
}
