package app.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope

/**
 * Only measure is required. The four intrinsic defaults pass this modifier to IntrinsicMeasurer,
 * so an implementer overrides them only to answer intrinsics differently from what
 * IntrinsicMeasurer derives.
 */
interface MeasuringModifier : Modifier.Element {
    /**
     * Measures [measurable] within the given [constraints].
     */
    fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult

    /**
     * Minimum intrinsic height for the given [width], computed by [IntrinsicMeasurer].
     */
    fun minIntrinsicHeight(
        scope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int = IntrinsicMeasurer.minHeight(this, scope, measurable, width)

    /**
     * Minimum intrinsic width for the given [height], computed by [IntrinsicMeasurer].
     */
    fun minIntrinsicWidth(
        scope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int = IntrinsicMeasurer.minWidth(this, scope, measurable, height)

    /**
     * Maximum intrinsic height for the given [width], computed by [IntrinsicMeasurer].
     */
    fun maxIntrinsicHeight(
        scope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int = IntrinsicMeasurer.maxHeight(this, scope, measurable, width)

    /**
     * Maximum intrinsic width for the given [height], computed by [IntrinsicMeasurer].
     */
    fun maxIntrinsicWidth(
        scope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int = IntrinsicMeasurer.maxWidth(this, scope, measurable, height)
}
