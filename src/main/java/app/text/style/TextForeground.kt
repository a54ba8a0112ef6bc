/*
 * Models a text foreground as a color, an optional brush and an alpha, with Unspecified meaning no
 * value. overlay merges another foreground over this one, and the companion builds instances from
 * Compose brushes and colors.
 */
package app.text.style

import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

sealed interface TextForeground {
    val color: Color
    val shader: Brush?
    val alpha: Float

    object Unspecified : TextForeground {
        override val color: Color
            get() = Color.Unspecified
        override val shader: Brush?
            get() = null
        override val alpha: Float
            get() = Float.NaN
    }

    /**
     * Unspecified is the only case that defers to block; every other value returns itself.
     */
    fun takeOrElse(block: () -> TextForeground): TextForeground = if (this != Unspecified) this else block()

    /**
     * With two SolidBrush values, other's brush is kept and its alpha falls back to this alpha
     * through takeOrElse. If only one side is a SolidBrush, that side wins. Otherwise other wins
     * unless it is Unspecified.
     */
    fun overlay(other: TextForeground): TextForeground = when {
        other is SolidBrush && this is SolidBrush -> SolidBrush(
            other.brush,
            other.alpha.takeOrElse { alpha }
        )

        other is SolidBrush && this !is SolidBrush -> other
        other !is SolidBrush && this is SolidBrush -> this
        else -> other.takeOrElse { this }
    }

    companion object {
        /**
         * A SolidColor has alpha folded into its color and is then handled as a color, while a
         * ShaderBrush keeps its brush and alpha apart.
         */
        fun fromBrush(brush: Brush?, alpha: Float) = when (brush) {
            null -> Unspecified
            is SolidColor -> fromColor(brush.value.applyAlpha(alpha))
            is ShaderBrush -> SolidBrush(brush, alpha)

        }

        /**
         * Color.Unspecified maps to the Unspecified object, so it never becomes a ColorBrush.
         */
        fun fromColor(color: Color): TextForeground = when (color) {
            Color.Unspecified -> Unspecified
            else -> ColorBrush(color)
        }
    }
}
