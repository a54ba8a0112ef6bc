/*
 * Forwards the eight intrinsic size queries to the MeasurePolicy last given to updateFrom. Each
 * call passes the node's measure scope and the width or height measurables. Queries made before a
 * policy is set, or after it is cleared with null, throw.
 */
package app.layout2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.layout.MeasurePolicy

/**
 * Answers intrinsic size queries of a [LayoutNode] through the measure policy currently set on it.
 */
internal class IntrinsicSizeNode(private val node: LayoutNode) {

    /**
     * Keeping the policy in Compose snapshot state lets readers that observe state see a policy
     * change made through updateFrom.
     */
    private val policyState: MutableState<MeasurePolicy?> = mutableStateOf(null)

    private var policy: MeasurePolicy? by policyState

    /**
     * This runs on every query, so the policy must be non-null at the moment of the call.
     */
    private fun requirePolicy(): MeasurePolicy {
        return policy
            ?: throw IllegalStateException(
                "Intrinsic size is queried but there is no measure policy in place."
            )
    }

    /**
     * Width queries take the height as the cross-axis size and use widthMeasurables. The height
     * queries below swap both.
     */
    fun minIntrinsicWidth(height: Int): Int {
        return requirePolicy().minIntrinsic(
            node.measureScope,
            node.widthMeasurables,
            height
        )
    }

    fun maxIntrinsicWidth(height: Int): Int {
        return requirePolicy().maxIntrinsic(
            node.measureScope,
            node.widthMeasurables,
            height
        )
    }

    fun minIntrinsicHeight(width: Int): Int {
        return requirePolicy().minIntrinsic(
            node.measureScope,
            node.heightMeasurables,
            width
        )
    }

    fun maxIntrinsicHeight(width: Int): Int {
        return requirePolicy().maxIntrinsic(
            node.measureScope,
            node.heightMeasurables,
            width
        )
    }

    /**
     * The lookahead variants follow the same axis pairing but call the policy's lookahead
     * intrinsic methods.
     */
    fun minLookaheadIntrinsicWidth(height: Int): Int {
        return requirePolicy().minLookaheadIntrinsic(
            node.measureScope,
            node.widthMeasurables,
            height
        )
    }

    fun maxLookaheadIntrinsicWidth(height: Int): Int {
        return requirePolicy().maxLookaheadIntrinsic(
            node.measureScope,
            node.widthMeasurables,
            height
        )
    }

    fun minLookaheadIntrinsicHeight(width: Int): Int {
        return requirePolicy().minLookaheadIntrinsic(
            node.measureScope,
            node.heightMeasurables,
            width
        )
    }

    fun maxLookaheadIntrinsicHeight(width: Int): Int {
        return requirePolicy().maxLookaheadIntrinsic(
            node.measureScope,
            node.heightMeasurables,
            width
        )
    }

    /**
     * Passing null makes every later query throw until a policy is set again.
     */
    fun updateFrom(policy: MeasurePolicy?) {
        this.policy = policy
    }

    private companion object
}
