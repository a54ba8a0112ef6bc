/*
 * Removes every double-asterisk marker from summary text, then trims surrounding whitespace.
 */
package app.format

object SummaryTextFormatter {
    fun format(text: String): CharSequence = text.replace("**", "").trim()
}
