/*
 * Mixes two ARGB colors channel by channel, alpha included.
 */
package app.core

import android.graphics.Color

/**
 * ratio weights color1: 1 gives color1 and 0 gives color2. For example, red 200 over red 100 at
 * 0.25 gives 125. Fractions are truncated by toInt.
 */
fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
    val inverseRatio = 1f - ratio
    val a = Color.alpha(color1) * ratio + Color.alpha(color2) * inverseRatio
    val r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio
    val g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio
    val b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio
    return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
}
