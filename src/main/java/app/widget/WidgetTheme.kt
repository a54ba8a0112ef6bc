package app.widget

/** A widget's background; Auto follows the system's dark mode. Stored by ordinal. */
enum class WidgetTheme {
    Auto,
    White,
    Black;

    companion object {
        fun fromValue(value: Int): WidgetTheme = entries[value]
    }
}
