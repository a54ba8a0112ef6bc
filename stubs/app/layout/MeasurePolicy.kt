// Stand-in for the measure policy that Compose's LayoutNode intrinsics ask
// (androidx.compose.ui.layout.MeasurePolicy), with one query per kind for either axis.
package app.layout

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope

interface MeasurePolicy {
    fun minIntrinsic(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, size: Int): Int
    fun maxIntrinsic(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, size: Int): Int
    fun minLookaheadIntrinsic(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, size: Int): Int
    fun maxLookaheadIntrinsic(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, size: Int): Int
}
