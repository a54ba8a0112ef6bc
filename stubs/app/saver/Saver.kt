// Stand-in for Compose saveable's Saver (androidx.compose.runtime.saveable), with the saver scope
// passed as a parameter rather than as a receiver.
package app.saver

import androidx.compose.runtime.saveable.SaverScope

interface Saver<Original, Saveable> {
    fun save(scope: SaverScope, value: Original): Saveable

    fun restore(value: Saveable): Original
}
