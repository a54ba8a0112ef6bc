/*
 * Builds savers from a pair of save and restore lambdas, and hands out one shared pass-through
 * saver cast to any requested type.
 */
package app.saver

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saver that stores and restores values unchanged.
 */
private val IdentitySaver: Saver<Any, Any> =
    createAutoSaver(
        { _, value -> value },
        { it },
    )


public fun <Original, Saveable> createAutoSaver(
    saveFn: (SaverScope, Original) -> Saveable,
    restoreFn: (Saveable) -> Original,
): Saver<Original, Saveable> =
    object : Saver<Original, Saveable> {
        override fun save(scope: SaverScope, value: Original): Saveable = saveFn(scope, value)

        override fun restore(value: Saveable): Original = restoreFn(value)
    }

/**
 * The cast is erased at runtime, so every T gets the same instance, and values pass through
 * unchanged.
 */
@Suppress("UNCHECKED_CAST")
public fun <T> getAutoSaver(): Saver<T, Any> = IdentitySaver as Saver<T, Any>
