@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package track.summary

import androidx.compose.ui.geometry.Offset
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat as SummaryBuilder
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionItemInfoCompat as FlagItem
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionInfoCompat as RangeItem
import androidx.compose.ui.semantics.CollectionItemInfo as FlagValues
import androidx.compose.ui.semantics.CollectionInfo as RangeValues
import androidx.compose.ui.semantics.SemanticsNode as TrackItem
import androidx.compose.ui.semantics.SemanticsProperties as TrackTags
import androidx.compose.ui.semantics.getOrNull as find
import kotlin.math.abs

object RangeBuilder {

    /**
     * Fallback used when the item has no trackable tag.
     */
    private object AlwaysFalseA : () -> Boolean {
        override fun invoke() = false
    }

    private object AlwaysFalseB : () -> Boolean {
        override fun invoke() = false
    }

    // Sums the gaps between neighbouring children and compares the horizontal with the vertical spread
    private fun isClusterTight(children: List<TrackItem>): Boolean {
        // fewer than two children count as tight
        if (children.size < 2) return true

        // Each pair of neighbours gives the absolute centre gap on each axis. For centres (0,0),
        // (10,2) and (20,3) the gaps are (10,2) and (10,1).
        val distances = children.zipWithNext { previous, current ->
            Offset(
                abs(previous.boundsInRoot.center.x - current.boundsInRoot.center.x),
                abs(previous.boundsInRoot.center.y - current.boundsInRoot.center.y)
            )
        }

        // At least two children means at least one gap, so reduce has an element. The summed gaps
        // above give (20,3), which is tight. Equal sums count as not tight.
        val (x, y) = distances.reduce { sum, element -> sum + element }
        return y < x
    }

    /**
     * True when the item carries a range tag or a cluster tag.
     */
    fun isTrackable(item: TrackItem) =
            item.config.find<RangeValues>(TrackTags.CollectionInfo) != null
                    || item.config.find<Unit>(TrackTags.SelectableGroup) != null

    /**
     * A negative bound marks the whole range invalid.
     */
    private fun isInvalid(range: RangeValues) = range.rowCount < 0 || range.columnCount < 0

    /**
     * An explicit range tag wins and the cluster is then ignored. Only children carrying the
     * trackable tag are counted.
     */
    fun applySummary(item: TrackItem, summary: SummaryBuilder) {
        val range = item.config.find<RangeValues>(TrackTags.CollectionInfo)
        if (range != null) {
            summary.setCollectionInfo(range.toRangeItem())
            return
        }

        val children = mutableListOf<TrackItem>()
        if (item.config.find<Unit>(TrackTags.SelectableGroup) != null) {
            item.children.forEach { child -> if (child.config.contains(TrackTags.Selected)) children.add(child) }
        }
        if (children.isEmpty()) return

        val isClusterTight = isClusterTight(children)

        // A tight cluster is 1 by n, otherwise n by 1. Three tight children give (1, 3).
        summary.setCollectionInfo(
                RangeItem.obtain(
                    if (isClusterTight) 1 else children.size,
                    if (isClusterTight) children.size else 1,
                    false,
                    0
                )
        )
    }

    fun applyRelations(item: TrackItem, summary: SummaryBuilder) {
        val flag = item.config.find<FlagValues>(TrackTags.CollectionItemInfo)
        if (flag != null) {
            summary.setCollectionItemInfo(flag.toFlagItem(item))
        }

        val parent= item.parent ?: return
        if (parent.config.find<Unit>(TrackTags.SelectableGroup) == null)
            return

        val parentRange = parent.config.find<RangeValues>(TrackTags.CollectionInfo)
        // An invalid range on the parent suppresses the relation. A missing range does not.
        if (parentRange != null && isInvalid(parentRange)) return
        if (!item.config.contains(TrackTags.Selected)) return

        val children = mutableListOf<TrackItem>()
        var beforeCount = 0
        parent.children.forEach { element ->
            if (element.config.contains(TrackTags.Selected)) {
                children.add(element)
                // Only trackable siblings that start strictly earlier are counted, so the item
                // itself and ties are not. With two earlier siblings, a tight cluster gives
                // (0,1,2,1), otherwise (2,1,0,1).
                if (element.layoutNode.placeOrder < item.layoutNode.placeOrder)
                    ++beforeCount
            }
        }
        if (children.isEmpty()) return

        val isClusterTight = isClusterTight(children)

        val flagItem = FlagItem.obtain(
                if (isClusterTight) 0 else beforeCount,
                1,
                if (isClusterTight) beforeCount else 0,
                1,
                false,
                item.config.getOrElse(TrackTags.Selected, AlwaysFalseB)
        )
        // create may return null; nothing is added then.
        if (flagItem != null)
            summary.setCollectionItemInfo(flagItem)
    }

    private fun RangeValues.toRangeItem() =
            RangeItem.obtain(
                this.rowCount,
                this.columnCount,
                false,
                0
            )

    private fun FlagValues.toFlagItem(item: TrackItem) =
            FlagItem.obtain(
                this.rowIndex,
                this.rowSpan,
                this.columnIndex,
                this.columnSpan,
                false,
                item.config.getOrElse(TrackTags.Selected, AlwaysFalseA)
            )
}
