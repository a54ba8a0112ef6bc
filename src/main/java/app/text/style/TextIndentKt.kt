/*
 * Interpolates the first-line and rest-line indents separately, each through
 * lerpTextUnitInheritable with the same fraction.
 */
package app.text.style

import text.style.lerpTextUnitInheritable

fun lerp(start: TextIndent, stop: TextIndent, fraction: Float): TextIndent {
    return TextIndent(
        lerpTextUnitInheritable(start.firstLine, stop.firstLine, fraction),
        lerpTextUnitInheritable(start.restLine, stop.restLine, fraction)
    )
}
