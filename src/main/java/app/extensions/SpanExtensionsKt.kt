/*
 * Colors the first occurrence of a substring with a foreground span that does not extend over text
 * inserted at either end.
 */
package app.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

fun SpannableString.highlightSubstring(substring: String, color: Int) {
    val startIndex = indexOf(substring)
    setSpan(
        ForegroundColorSpan(color),
        startIndex,
        startIndex + substring.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}
