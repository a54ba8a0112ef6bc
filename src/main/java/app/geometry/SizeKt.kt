/*
 * Builds packed Size values, a Rect at the origin and a midpoint; for example, Size(100f, 40f) has
 * its center at (50f, 20f).
 */
package app.geometry

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

fun Size(width: Float, height: Float): Size =
    Size(
        packedValue = width.toRawBits().toLong().shl(32) or
                (height.toRawBits().toLong().and(0xFFFFFFFFL))
    )

fun Size.toRect(): Rect = Rect(offset = Offset.Zero, size = this)

val Size.center: Offset
    get() = Offset(width / 2f, height / 2f)
