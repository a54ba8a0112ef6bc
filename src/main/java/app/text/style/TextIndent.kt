/*
 * Holds the indent of a paragraph's first line and of its remaining lines as TextUnit values.
 * Equality and hash use both fields, and Default sets both to 0.sp.
 */
package app.text.style

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

class TextIndent(
    val firstLine: TextUnit = 0.sp,
    val restLine: TextUnit = 0.sp
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextIndent) return false
        if (firstLine != other.firstLine) return false
        if (restLine != other.restLine) return false
        return true
    }

    /**
     * Uses the fields that equals checks, so TextIndent values that compare equal share a hash.
     */
    override fun hashCode(): Int = firstLine.hashCode() * 31 + restLine.hashCode()

    override fun toString(): String =
        "TextIndent(firstLine=$firstLine, restLine=$restLine)"

    companion object {
        val Default = TextIndent(0.sp, 0.sp)
    }
}
