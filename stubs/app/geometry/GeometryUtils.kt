// Stand-in for Compose geometry's internal helpers (androidx.compose.ui.geometry): Float to text
// with a fixed number of decimals, and a Rect from an offset and the app.geometry Size.
package app.geometry

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

internal fun Float.format(digits: Int): String = String.format(java.util.Locale.ROOT, "%.${digits}f", this)

fun Rect(offset: Offset, size: Size): Rect = Rect(offset.x, offset.y, offset.x + size.width, offset.y + size.height)
