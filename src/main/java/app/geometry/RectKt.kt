/*
 * Builds Compose RoundRect values from edges and corner radii, and checks whether a RoundRect has
 * one radius everywhere. rectOf gives all four corners the same radius pair. rectFromSize unpacks
 * a CornerRadius and passes it to rectOf, while rectFromCorners copies a Rect's edges and takes
 * four separate radii.
 */
package app.geometry

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect

fun rectOf(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    radiusX: Float,
    radiusY: Float,
): RoundRect {
    return RoundRect(
        left = left,
        top = top,
        right = right,
        bottom = bottom,
        topLeftCornerRadius = CornerRadius(radiusX, radiusY),
        topRightCornerRadius = CornerRadius(radiusX, radiusY),
        bottomRightCornerRadius = CornerRadius(radiusX, radiusY),
        bottomLeftCornerRadius = CornerRadius(radiusX, radiusY),
    )
}

fun rectFromCorners(
    rect: Rect,
    topLeftCornerRadius: CornerRadius,
    topRightCornerRadius: CornerRadius,
    bottomRightCornerRadius: CornerRadius,
    bottomLeftCornerRadius: CornerRadius,
): RoundRect {
    return RoundRect(
        left = rect.left,
        top = rect.top,
        right = rect.right,
        bottom = rect.bottom,
        topLeftCornerRadius = topLeftCornerRadius,
        topRightCornerRadius = topRightCornerRadius,
        bottomRightCornerRadius = bottomRightCornerRadius,
        bottomLeftCornerRadius = bottomLeftCornerRadius,
    )
}

fun rectFromSize(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    cornerRadius: CornerRadius,
): RoundRect {
    // Because this goes through rectOf, all four corners share cornerRadius; callers that need a
    // different radius per corner use rectFromCorners instead.
    return rectOf(
        left = left,
        top = top,
        right = right,
        bottom = bottom,
        radiusX = cornerRadius.x,
        radiusY = cornerRadius.y,
    )
}

fun RoundRect.isUniform(): Boolean {
    // Every component is compared with topLeftCornerRadius.x, so this is true only when all eight
    // values match. CornerRadius(4f, 4f) on each corner gives true, while CornerRadius(4f, 2f) on
    // each corner gives false.
    return topLeftCornerRadius.x == topLeftCornerRadius.y &&
            topLeftCornerRadius.x == topRightCornerRadius.x &&
            topLeftCornerRadius.x == topRightCornerRadius.y &&
            topLeftCornerRadius.x == bottomRightCornerRadius.x &&
            topLeftCornerRadius.x == bottomRightCornerRadius.y &&
            topLeftCornerRadius.x == bottomLeftCornerRadius.x &&
            topLeftCornerRadius.x == bottomLeftCornerRadius.y
}
