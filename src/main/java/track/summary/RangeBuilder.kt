package track.summary

import androidx.compose.ui.geometry.Offset
import builder.SummaryBuilder
import builder.SummaryBuilder.FlagItem
import builder.SummaryBuilder.RangeItem
import track.FlagValues
import track.RangeValues
import track.TrackItem
import track.TrackTags
import track.find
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
                abs(previous.bounds.center.x - current.bounds.center.x),
                abs(previous.bounds.center.y - current.bounds.center.y)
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
            item.tags.find<RangeValues>(TrackTags.rangeKey()) != null
                    || item.tags.find<Unit>(TrackTags.clusterKey()) != null

    /**
     * A negative bound marks the whole range invalid.
     */
    private fun isInvalid(range: RangeValues) = range.min() < 0 || range.max() < 0

    /**
     * An explicit range tag wins and the cluster is then ignored. Only children carrying the
     * trackable tag are counted.
     */
    fun applySummary(item: TrackItem, summary: SummaryBuilder) {
        val range = item.tags.find<RangeValues>(TrackTags.rangeKey())
        if (range != null) {
            summary.addRange(range.toRangeItem())
            return
        }

        val children = mutableListOf<TrackItem>()
        if (item.tags.find<Unit>(TrackTags.clusterKey()) != null) {
            item.children.forEach { child -> if (child.tags.contains(TrackTags.trackableKey())) children.add(child) }
        }
        if (children.isEmpty()) return

        val isClusterTight = isClusterTight(children)

        // A tight cluster is 1 by n, otherwise n by 1. Three tight children give (1, 3).
        summary.addRange(
                RangeItem.create(
                    if (isClusterTight) 1 else children.size,
                    if (isClusterTight) children.size else 1,
                    false,
                    0
                )
        )
    }

    fun applyRelations(item: TrackItem, summary: SummaryBuilder) {
        val flag = item.tags.find<FlagValues>(TrackTags.flagKey())
        if (flag != null) {
            summary.addFlag(flag.toFlagItem(item))
        }

        val parent= item.parent ?: return
        if (parent.tags.find<Unit>(TrackTags.clusterKey()) == null)
            return

        val parentRange = parent.tags.find<RangeValues>(TrackTags.rangeKey())
        // An invalid range on the parent suppresses the relation. A missing range does not.
        if (parentRange != null && isInvalid(parentRange)) return
        if (!item.tags.contains(TrackTags.trackableKey())) return

        val children = mutableListOf<TrackItem>()
        var beforeCount = 0
        parent.children.forEach { element ->
            if (element.tags.contains(TrackTags.trackableKey())) {
                children.add(element)
                // Only trackable siblings that start strictly earlier are counted, so the item
                // itself and ties are not. With two earlier siblings, a tight cluster gives
                // (0,1,2,1), otherwise (2,1,0,1).
                if (element.info.startTime < item.info.startTime)
                    ++beforeCount
            }
        }
        if (children.isEmpty()) return

        val isClusterTight = isClusterTight(children)

        val flagItem = FlagItem.create(
                if (isClusterTight) 0 else beforeCount,
                1,
                if (isClusterTight) beforeCount else 0,
                1,
                false,
                item.tags.getOrElse(TrackTags.trackableKey(), AlwaysFalseB)
        )
        // create may return null; nothing is added then.
        if (flagItem != null)
            summary.addFlag(flagItem)
    }

    private fun RangeValues.toRangeItem() =
            RangeItem.create(
                this.min(),
                this.max(),
                false,
                0
            )

    private fun FlagValues.toFlagItem(item: TrackItem) =
            FlagItem.create(
                this.startValue(),
                this.minValue(),
                this.endValue(),
                this.maxValue(),
                false,
                item.tags.getOrElse(TrackTags.trackableKey(), AlwaysFalseA)
            )
}
