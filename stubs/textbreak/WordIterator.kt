// Stand-in for Compose's internal androidx.compose.ui.text.android.selection.WordIterator:
// the word and punctuation boundaries that TextBoundaryFinder looks up.
package textbreak

import java.text.BreakIterator
import java.util.Locale

class WordIterator(
    private val text: CharSequence,
    private val start: Int,
    private val end: Int,
    locale: Locale
) {
    private val iterator = BreakIterator.getWordInstance(locale).also { it.setText(text.subSequence(start, end).toString()) }

    fun nextBoundary(offset: Int): Int = iterator.following(offset - start).let { if (it == BreakIterator.DONE) it else it + start }

    fun prevBoundary(offset: Int): Int = iterator.preceding(offset - start).let { if (it == BreakIterator.DONE) it else it + start }

    /**
     * Any boundary counts here, even the end of a run of spaces; Compose's WordIterator returns
     * only word ends and beginnings, or BreakIterator.DONE where the offset touches no word.
     */
    fun getNextWordEnd(offset: Int): Int = nextBoundary(offset)

    fun getPrevWordBeginning(offset: Int): Int = prevBoundary(offset)

    fun isOnPunctuation(offset: Int): Boolean = offset < end && isPunctuation(text[offset])

    fun isAfterPunctuation(offset: Int): Boolean = offset > start && isPunctuation(text[offset - 1])

    fun getPunctuationEnd(offset: Int): Int {
        var i = offset
        while (isOnPunctuation(i)) i++
        return i
    }

    fun getPunctuationBeginning(offset: Int): Int {
        var i = offset
        while (isAfterPunctuation(i)) i--
        return i
    }

    private fun isPunctuation(c: Char): Boolean = when (Character.getType(c).toByte()) {
        Character.CONNECTOR_PUNCTUATION, Character.DASH_PUNCTUATION, Character.START_PUNCTUATION, Character.END_PUNCTUATION,
        Character.INITIAL_QUOTE_PUNCTUATION, Character.FINAL_QUOTE_PUNCTUATION, Character.OTHER_PUNCTUATION -> true
        else -> false
    }
}
