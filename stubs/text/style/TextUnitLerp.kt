// Stand-in for Compose's internal lerpTextUnitInheritable (androidx.compose.ui.text), which
// keeps an unspecified end as it is.
package text.style

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.lerp

fun lerpTextUnitInheritable(start: TextUnit, stop: TextUnit, fraction: Float): TextUnit =
    if (start.isUnspecified || stop.isUnspecified) (if (fraction < 0.5f) start else stop)
    else lerp(start, stop, fraction)
