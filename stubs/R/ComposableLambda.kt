// Stand-in for Compose runtime's ComposableLambda and its internal ComposableLambdaImpl
// (androidx.compose.runtime.internal): a keyed lambda whose block can be replaced.
package R

interface ComposableLambda

class ComposableLambdaImpl(val key: Int, private val tracked: Boolean, private var block: Any?) : ComposableLambda {
    /**
     * Only stores the block; Compose's update also invalidates scopes that read it.
     */
    fun update(block: Any) {
        this.block = block
    }
}
