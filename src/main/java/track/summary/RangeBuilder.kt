/*
 * Fills AccessibilityNodeInfoCompat collection data from Compose semantics nodes. applySummary
 * describes a container and applyRelations one item in it: an explicit CollectionInfo or
 * CollectionItemInfo is copied over, and otherwise the Selected-carrying children of a
 * SelectableGroup are treated as a single row or a single column. Both methods run isClusterTight
 * on the same set of children, so a container and its items agree on orientation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package track.summary

import androidx.compose.ui.geometry.Offset
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionItemInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionInfoCompat
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlin.math.abs

object RangeBuilder {

    /**
     * Default for getOrElse when a node has no Selected value, so such items are reported as not
     * selected.
     */
    private object AlwaysFalseA : () -> Boolean {
        override fun invoke() = false
    }

    private object AlwaysFalseB : () -> Boolean {
        override fun invoke() = false
    }

    // Sums the gaps between neighbouring children and compares the horizontal with the vertical spread
    private fun isClusterTight(children: List<SemanticsNode>): Boolean {
        // fewer than two children count as tight
        if (children.size < 2) return true

        // Example: centres (0,0), (100,0), (200,5) give gaps (100,0) and (100,5), summing to
        // (200,5); since 5 < 200 the children lie in a row and count as tight.
        val distances = children.zipWithNext { previous, current ->
            Offset(
                abs(previous.boundsInRoot.center.x - current.boundsInRoot.center.x),
                abs(previous.boundsInRoot.center.y - current.boundsInRoot.center.y)
            )
        }

        val (x, y) = distances.reduce { sum, element -> sum + element }
        // True means a mainly horizontal spread, which callers map to one row with many columns;
        // equal totals count as not tight.
        return y < x
    }

    fun isTrackable(item: SemanticsNode) =
            item.config.getOrNull<CollectionInfo>(SemanticsProperties.CollectionInfo) != null
                    || item.config.getOrNull<Unit>(SemanticsProperties.SelectableGroup) != null

    /**
     * Negative row or column counts mark a parent CollectionInfo from which applyRelations derives
     * no item position.
     */
    private fun isInvalid(range: CollectionInfo) = range.rowCount < 0 || range.columnCount < 0

    fun applySummary(item: SemanticsNode, summary: AccessibilityNodeInfoCompat) {
        val range = item.config.getOrNull<CollectionInfo>(SemanticsProperties.CollectionInfo)
        if (range != null) {
            summary.setCollectionInfo(range.toRangeItem())
            return
        }

        val children = mutableListOf<SemanticsNode>()
        // Children are picked by whether they carry the Selected property at all, not by its
        // value.
        if (item.config.getOrNull<Unit>(SemanticsProperties.SelectableGroup) != null) {
            item.children.forEach { child -> if (child.config.contains(SemanticsProperties.Selected)) children.add(child) }
        }
        // With no such children, no collection info is set.
        if (children.isEmpty()) return

        val isClusterTight = isClusterTight(children)

        // Tight gives 1 row by n columns, otherwise n rows by 1 column; not hierarchical,
        // selection mode 0.
        summary.setCollectionInfo(
                CollectionInfoCompat.obtain(
                    if (isClusterTight) 1 else children.size,
                    if (isClusterTight) children.size else 1,
                    false,
                    0
                )
        )
    }

    fun applyRelations(item: SemanticsNode, summary: AccessibilityNodeInfoCompat) {
        val flag = item.config.getOrNull<CollectionItemInfo>(SemanticsProperties.CollectionItemInfo)
        if (flag != null) {
            summary.setCollectionItemInfo(flag.toFlagItem(item))
        }

        // The derived info below is set later, so when the parent is a selectable group it
        // replaces the item info copied above.
        val parent= item.parent ?: return
        if (parent.config.getOrNull<Unit>(SemanticsProperties.SelectableGroup) == null)
            return

        val parentRange = parent.config.getOrNull<CollectionInfo>(SemanticsProperties.CollectionInfo)
        if (parentRange != null && isInvalid(parentRange)) return
        if (!item.config.contains(SemanticsProperties.Selected)) return

        val children = mutableListOf<SemanticsNode>()
        var beforeCount = 0
        // beforeCount becomes the item's index among the Selected-carrying siblings by placement
        // order; with siblings placed 0, 1 and 2 and the item at 2, it is 2.
        parent.children.forEach { element ->
            if (element.config.contains(SemanticsProperties.Selected)) {
                children.add(element)
                if (element.layoutNode.placeOrder < item.layoutNode.placeOrder)
                    ++beforeCount
            }
        }
        if (children.isEmpty()) return

        val isClusterTight = isClusterTight(children)

        // A tight group puts the item at row 0, column beforeCount; otherwise at row beforeCount,
        // column 0, each spanning one cell.
        val flagItem = CollectionItemInfoCompat.obtain(
                if (isClusterTight) 0 else beforeCount,
                1,
                if (isClusterTight) beforeCount else 0,
                1,
                false,
                item.config.getOrElse(SemanticsProperties.Selected, AlwaysFalseB)
        )
        if (flagItem != null)
            summary.setCollectionItemInfo(flagItem)
    }

    private fun CollectionInfo.toRangeItem() =
            CollectionInfoCompat.obtain(
                this.rowCount,
                this.columnCount,
                false,
                0
            )

    private fun CollectionItemInfo.toFlagItem(item: SemanticsNode) =
            CollectionItemInfoCompat.obtain(
                this.rowIndex,
                this.rowSpan,
                this.columnIndex,
                this.columnSpan,
                false,
                item.config.getOrElse(SemanticsProperties.Selected, AlwaysFalseA)
            )
}
