// Stand-in for Compose runtime's internal RecomposeScopeImpl: a recompose scope with the validity
// and slot anchor that the lambda reuse check reads.
package runtime

import androidx.compose.runtime.RecomposeScope

class RecomposeScopeImpl(var anchor: Any? = null) : RecomposeScope {
    val valid: Boolean
        get() = anchor != null

    override fun invalidate() {}
}
