/*
 * Holds nine graphics layer properties captured from a GraphicsLayerScope. updateFrom reads them
 * from the scope, copyFrom copies another snapshot, and isSameAs compares the two field by field.
 */
package app.layout2

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin

/**
 * Snapshot of graphics layer properties, used to tell whether they changed.
 */
internal class GraphicsLayerState {
    private var scaleX = 1f
    private var scaleY = 1f
    /**
     * These defaults apply only until the first updateFrom or copyFrom. Note that alpha starts at
     * 0, not 1.
     */
    private var alpha = 0f
    private var translationX = 0f
    private var translationY = 0f
    private var shadowElevation = 0f
    private var rotationZ = 0f
    private var cameraDistance = 8f
    private var transformOrigin = TransformOrigin.Center

    fun updateFrom(scope: GraphicsLayerScope) {
        scaleX = scope.scaleX
        scaleY = scope.scaleY
        alpha = scope.alpha
        translationX = scope.translationX
        translationY = scope.translationY
        shadowElevation = scope.shadowElevation
        rotationZ = scope.rotationZ
        cameraDistance = scope.cameraDistance
        transformOrigin = scope.transformOrigin
    }

    fun copyFrom(other: GraphicsLayerState) {
        scaleX = other.scaleX
        scaleY = other.scaleY
        alpha = other.alpha
        translationX = other.translationX
        translationY = other.translationY
        shadowElevation = other.shadowElevation
        rotationZ = other.rotationZ
        cameraDistance = other.cameraDistance
        transformOrigin = other.transformOrigin
    }

    fun isSameAs(other: GraphicsLayerState): Boolean {
        // The Float fields are compared with IEEE semantics. A NaN in any field makes the result
        // false even against itself, and 0.0 equals -0.0.
        return scaleX == other.scaleX &&
            scaleY == other.scaleY &&
            alpha == other.alpha &&
            translationX == other.translationX &&
            translationY == other.translationY &&
            shadowElevation == other.shadowElevation &&
            rotationZ == other.rotationZ &&
            cameraDistance == other.cameraDistance &&
            transformOrigin == other.transformOrigin
    }
}
