package app.text.style

import colorspace.U0_2
import colorspace.Z0_2
import colorspace.g0_2
import colorspace.q0_2

sealed interface TextForeground {
    val color: Long
    val shader: g0_2?
    val alpha: Float

    object Unspecified : TextForeground {
        override val color: Long
            get() = q0_2.b.e()
        override val shader: g0_2?
            get() = null
        override val alpha: Float
            get() = Float.NaN
    }

    fun takeOrElse(block: () -> TextForeground): TextForeground = if (this != Unspecified) this else block()

    /**
     * When both sides are SolidBrush, the brush comes from other, and this alpha is used only as
     * the fallback for other's alpha.
     */
    fun overlay(other: TextForeground): TextForeground = when {
        other is SolidBrush && this is SolidBrush -> SolidBrush(
            other.brush,
            other.alpha.takeOrElse { alpha }
        )

        // A SolidBrush on either side wins over a non-SolidBrush one, whichever side it is on.
        other is SolidBrush && this !is SolidBrush -> other
        other !is SolidBrush && this is SolidBrush -> this
        else -> other.takeOrElse { this }
    }

    companion object {
        fun fromBrush(brush: g0_2?, alpha: Float) = when (brush) {
            null -> Unspecified
            is Z0_2 -> fromColor(brush.b().applyAlpha(alpha))
            is U0_2 -> SolidBrush(brush, alpha)

        }

        fun fromColor(color: Long): TextForeground = when (color) {
            // The unspecified color maps to Unspecified rather than a ColorBrush, so takeOrElse
            // treats it as unset.
            q0_2.b.e() -> Unspecified
            else -> ColorBrush(color)
        }
    }
}
