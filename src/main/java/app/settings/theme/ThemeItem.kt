/*
 * One theme option row, given as icon, title and subtitle resource ids.
 */
package app.settings.theme

data class ThemeItem(
    val iconRes: Int,
    val titleRes: Int,
    val subtitleRes: Int
)
