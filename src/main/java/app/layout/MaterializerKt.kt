/*
 * Builds an updater lambda that materializes a modifier in the current composition and pushes it,
 * along with the composite key hash, onto a ComposeUiNode.
 */
package app.layout

import app.layout2.ComposeUiNode
import androidx.compose.runtime.Composable
import app.runtime.SkippableUpdater
import app.runtime.Updater
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize

fun materializerOf(modifier: Modifier): @Composable SkippableUpdater<ComposeUiNode>.() -> Unit {
    return {
        val hashCode = currentCompositeKeyHash
        val materialized: Modifier = currentComposer.materialize(modifier)
        composer.startReplaceableGroup(509942095)
        val updater = Updater<ComposeUiNode>(composer)
        updater.set(materialized, ComposeUiNode.SetModifier)
        val servicecompanion = ComposeUiNode.SetCompositeKeyHash
        // The hash is applied only when inserting or when it differs from the remembered one, so
        // recomposing with the same key skips the update.
        if (updater.composer.inserting || updater.composer.rememberedValue() != hashCode) {
            updater.composer.updateRememberedValue(hashCode)
            updater.composer.apply(hashCode, servicecompanion)
        }
        composer.endReplaceableGroup()
    }
}
