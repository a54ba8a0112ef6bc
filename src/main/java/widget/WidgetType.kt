/*
 * fromOrdinal and fromId both index entries by ordinal, so Unknown is 0, and an out-of-range value
 * throws.
 */
package widget

/** The kinds of home-screen widget; sent in intents and work data by ordinal. */
enum class WidgetType {
    Unknown,
    BatteryState,
    ChangeRate;

    companion object {
        fun fromOrdinal(ordinal: Int): WidgetType = entries[ordinal]

        fun fromId(id: Int): WidgetType = entries[id]
    }
}
