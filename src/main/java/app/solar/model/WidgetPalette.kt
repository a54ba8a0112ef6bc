package app.solar.model

/**
 * Colour resource ids, not resolved colours, for the home-screen widgets.
 */
data class WidgetPalette(
    val background: Int,
    val label: Int,
    val accent: Int,
    val title: Int,
    val button: Int,
    val divider: Int
)
