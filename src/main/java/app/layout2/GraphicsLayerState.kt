package app.layout2

import androidx.compose.ui.graphics.d_2
import androidx.compose.ui.graphics.g_2

/**
 * Snapshot of graphics layer properties, used to tell whether they changed.
 */
internal class GraphicsLayerState {
    private var scaleX = 1f
    private var scaleY = 1f
    /**
     * A fresh instance holds these defaults until updateFrom or copyFrom runs.
     */
    private var alpha = 0f
    private var translationX = 0f
    private var translationY = 0f
    private var shadowElevation = 0f
    private var rotationZ = 0f
    private var cameraDistance = 8f
    private var transformOrigin = g_2.a.a()

    /**
     * Only these nine properties are captured, so a change to anything else on the scope never
     * makes isSameAs false.
     */
    fun updateFrom(scope: d_2) {
        scaleX = scope.y0()
        scaleY = scope.x1()
        alpha = scope.k1()
        translationX = scope.e1()
        translationY = scope.m1()
        shadowElevation = scope.L()
        rotationZ = scope.P()
        cameraDistance = scope.f0()
        transformOrigin = scope.j0()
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

    /**
     * Floats use ==, so a NaN in any field makes this false even against itself. transformOrigin
     * is compared through g_2.c.
     */
    fun isSameAs(other: GraphicsLayerState): Boolean {
        return scaleX == other.scaleX &&
            scaleY == other.scaleY &&
            alpha == other.alpha &&
            translationX == other.translationX &&
            translationY == other.translationY &&
            shadowElevation == other.shadowElevation &&
            rotationZ == other.rotationZ &&
            cameraDistance == other.cameraDistance &&
            g_2.c(transformOrigin, other.transformOrigin)
    }
}
