package app.text.style

import text.style.A_2

/**
 * Interpolates each indent separately through A_2.f, using the same fraction.
 */
fun lerp(start: TextIndent, stop: TextIndent, fraction: Float): TextIndent {
    return TextIndent(
        A_2.f(start.firstLine, stop.firstLine, fraction),
        A_2.f(start.restLine, stop.restLine, fraction)
    )
}
