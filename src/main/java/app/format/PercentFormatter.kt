/*
 * Every variant except formatCapacity calls format, so they all give the same text from the shared
 * number format. formatCapacity alone uses the compact format and accepts only an Int.
 */
package app.format

/** Formats numbers shown beside a percent, rate or unit sign, with the shared number formats. */
object PercentFormatter {

    fun format(value: Number): String = NumberFormatHolder.numberFormat.format(value)

    fun formatPercent(value: Number): String = format(value)

    fun formatDecimal(value: Number): String = format(value)

    fun formatFloat(value: Number): String = format(value)

    fun formatDouble(value: Number): String = format(value)

    fun formatRate(value: Number): String = format(value)

    fun formatTemperature(value: Number): String = format(value)

    fun formatElectricPotential(value: Number): String = format(value)

    fun formatCapacity(value: Int): String = NumberFormatHolder.compactFormat.format(value)
}
