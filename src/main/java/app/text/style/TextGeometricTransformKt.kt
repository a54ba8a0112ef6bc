package app.text.style

import L0.b_2

/**
 * Interpolates scaleX and skewX independently, using the same fraction for both.
 */
fun lerp(
    start: TextGeometricTransform,
    stop: TextGeometricTransform,
    fraction: Float
): TextGeometricTransform {
    return TextGeometricTransform(
        b_2.a(start.scaleX, stop.scaleX, fraction),
        b_2.a(start.skewX, stop.skewX, fraction)
    )
}
