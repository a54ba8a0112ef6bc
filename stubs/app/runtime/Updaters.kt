// Stand-in for Compose runtime's Updater and SkippableUpdater (androidx.compose.runtime), whose
// composer is internal there.
package app.runtime

import androidx.compose.runtime.Composer

@JvmInline
value class Updater<T>(val composer: Composer) {
    fun <V> set(value: V, block: T.(V) -> Unit) = with(composer) {
        if (inserting || rememberedValue() != value) {
            updateRememberedValue(value)
            composer.apply(value, block)
        }
    }
}

@JvmInline
value class SkippableUpdater<T>(val composer: Composer)
