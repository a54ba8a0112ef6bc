package app.format

import java.text.NumberFormat

/** The app's shared number formats; the decimal precision setting changes their fraction digits. */
object NumberFormatHolder {

    /** Shows a fixed number of decimals. */
    val numberFormat: NumberFormat = NumberFormat.getNumberInstance()

    /** Shows up to the number of decimals, trailing zeros dropped. */
    val compactFormat: NumberFormat = NumberFormat.getNumberInstance()
}
