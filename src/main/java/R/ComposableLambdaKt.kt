package R

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import runtime.RecomposeScopeImpl

// Two scopes can be reused for each other unless both are RecomposeScopeImpl instances where the
// previous one reports s(), the scopes differ and their j() values differ as well.
@PublishedApi
internal fun canReuse(previous: RecomposeScope?, next: RecomposeScope?): Boolean {
    // A null previous is always reusable. A non-null previous is reusable with a next of another
    // type only if both are RecomposeScopeImpl.
    if (previous != null) {
        if (previous is RecomposeScopeImpl && next is RecomposeScopeImpl) {
            if (previous.valid && previous != next &&
                previous.anchor != next.anchor
            ) {
                return false
            }
        } else return false
    }
    return true
}

/**
 * Shifts a left by 1 to 28 bits when b is not negative, since b % 10 is at most 9. For example,
 * shiftKey(2, 13) = 2 shl 10 = 2048.
 */
@PublishedApi
internal fun shiftKey(a: Int, b: Int): Int =
    a shl (b % 10 * 3 + 1)

fun composableLambdaImpl(
    key: Int,
    tracked: Boolean,
    block: Any
): ComposableLambda = ComposableLambdaImpl(
    key,
    tracked,
    block
)

/**
 * Returns the lambda stored in the group of [composer] for [key]. The first time a new lambda is
 * created and stored; afterwards the stored lambda is given the new [block].
 */
fun rememberComposableLambda(
    composer: Composer,
    key: Int,
    tracked: Boolean,
    block: Any
): ComposableLambda {
    // The group key is key rotated left one bit. Every call must rotate the same way, or the
    // stored lambda is not found again.
    composer.startReplaceableGroup(key.rotateLeft(1))
    val slot = composer.rememberedValue()
    val value: ComposableLambdaImpl
    // A new lambda is built only when the slot is this exact object. Any other value is cast, and
    // the cast throws if it is not a ComposableLambdaImpl.
    if (slot === Composer.Empty) {
        value = ComposableLambdaImpl(
            key,
            tracked,
            block
        )
        composer.updateRememberedValue(value)
    } else {
        value = slot as ComposableLambdaImpl
        value.update(block)
    }
    composer.endReplaceableGroup()
    return value
}

@PublishedApi
internal fun shiftKeyOfOne(a: Int): Int = shiftKey(1, a)

@PublishedApi
internal fun shiftKeyOfTwo(a: Int): Int = shiftKey(2, a)
