// Stand-in for the private parts of Compose's TextForegroundStyle (androidx.compose.ui.text.style
// internals): the colour and shader-brush styles, Color.modulate and Float.takeOrElse.
package app.text.style

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush

internal data class ColorBrush(val value: Color) : TextForeground {
    override val color: Color
        get() = value
    override val shader: Brush?
        get() = null
    override val alpha: Float
        get() = value.alpha
}

internal data class SolidBrush(val brush: ShaderBrush, override val alpha: Float) : TextForeground {
    override val color: Color
        get() = Color.Unspecified
    override val shader: Brush
        get() = brush
}

internal fun Color.applyAlpha(alpha: Float): Color =
    if (alpha.isNaN() || alpha >= 1f) this else copy(alpha = this.alpha * alpha)

internal fun Float.takeOrElse(block: () -> Float): Float = if (isNaN()) block() else this
