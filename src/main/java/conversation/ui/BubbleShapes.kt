/*
 * Builds four rounded-corner shapes for message bubbles from two radii, and the alignment decides
 * which corners get conversationMargins. basePadding rounds every corner with betweenMargins. The
 * first, second and third shapes put conversationMargins on the aligned side: on the top corner
 * only, on both the top and bottom corners, or on the bottom corner only. All four shapes are
 * fixed once in init and then read only as values.
 */
package conversation.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp

/**
 * The shapes of a message bubble for the given [BubbleAlignment].
 */
class BubbleShapes(
    conversationMargins: Dp,
    betweenMargins: Dp,
    alignment: BubbleAlignment,
) {
    /**
     * Every corner gets the same radius, whatever the alignment.
     */
    val basePadding: RoundedCornerShape
    val firstPadding: RoundedCornerShape
    val secondPadding: RoundedCornerShape
    val thirdPadding: RoundedCornerShape

    /**
     * Each val is assigned exactly once on every path through init, which Kotlin needs for vals
     * declared without initializers.
     */
    init {
        basePadding = RoundedCornerShape(
            topStart = betweenMargins,
            topEnd = betweenMargins,
            bottomEnd = betweenMargins,
            bottomStart = betweenMargins,
        )
        // The when covers both enum entries, so a new entry will not compile until its branch
        // assigns all three shapes.
        when (alignment) {
            // With conversationMargins 16.dp and betweenMargins 4.dp, firstPadding here is 16.dp
            // at topStart (top-left in left-to-right layouts) and 4.dp on the other three corners.
            BubbleAlignment.Start -> {
                firstPadding = RoundedCornerShape(
                    topStart = conversationMargins,
                    topEnd = betweenMargins,
                    bottomEnd = betweenMargins,
                    bottomStart = betweenMargins,
                )
                secondPadding = RoundedCornerShape(
                    topStart = conversationMargins,
                    topEnd = betweenMargins,
                    bottomEnd = betweenMargins,
                    bottomStart = conversationMargins,
                )
                thirdPadding = RoundedCornerShape(
                    topStart = betweenMargins,
                    topEnd = betweenMargins,
                    bottomEnd = betweenMargins,
                    bottomStart = conversationMargins,
                )
            }
            // Mirrors the Start branch onto the end-side corners: topEnd, then topEnd and
            // bottomEnd, then bottomEnd.
            BubbleAlignment.End -> {
                firstPadding = RoundedCornerShape(
                    topStart = betweenMargins,
                    topEnd = conversationMargins,
                    bottomEnd = betweenMargins,
                    bottomStart = betweenMargins,
                )
                secondPadding = RoundedCornerShape(
                    topStart = betweenMargins,
                    topEnd = conversationMargins,
                    bottomEnd = conversationMargins,
                    bottomStart = betweenMargins,
                )
                thirdPadding = RoundedCornerShape(
                    topStart = betweenMargins,
                    topEnd = betweenMargins,
                    bottomEnd = conversationMargins,
                    bottomStart = betweenMargins,
                )
            }
        }
    }

    /**
     * Picks the side whose corners take conversationMargins in init.
     */
    enum class BubbleAlignment {
        Start, End
    }
}
