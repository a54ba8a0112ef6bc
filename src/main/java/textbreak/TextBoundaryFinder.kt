package textbreak

import java.util.Locale

class TextBoundaryFinder
(
	locale: Locale,
	seq: CharSequence
)
{
	//FIELDS
	private val iterator = WordIterator(
		seq,
		0,
		seq.length,
		locale
	)
	
	//FUNCTIONALITY
	fun following(offset: Int): Int
	{
		// Only chooses between the punctuation and word lookups; the result is searched from
		// offset, not from this boundary.
		val boundary = iterator.nextBoundary(offset)
		
		val result = if (iterator.isAfterPunctuation(boundary))
			iterator.getPunctuationEnd(offset)
		else
			iterator.getNextWordEnd(offset)
		
		// -1 means no boundary was found, so the offset is kept
		return if (result != -1) result else offset
	}
	
	// Mirrors following(), searching backward from offset and keeping offset when -1 comes back.
	fun preceding(offset: Int): Int
	{
		val boundary = iterator.prevBoundary(offset)
		
		val result = if (iterator.isOnPunctuation(boundary))
			iterator.getPunctuationBeginning(offset)
		else
			iterator.getPrevWordBeginning(offset)
		
		// -1 means no boundary was found, so the offset is kept
		return if (result != -1) result else offset
	}
}
