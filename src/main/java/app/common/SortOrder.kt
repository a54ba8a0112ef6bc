/*
 * Two sort directions, each mapped to a label id. fromOrdinal indexes entries directly: 0 gives
 * ASC, 1 gives DESC, and any other value throws.
 */
package app.common

import labels.DeviceInfoLabel

enum class SortOrder {
    ASC,
    DESC,
    ;

    public val labelResId: Int
        get() {
            return when (this) {
                ASC -> DeviceInfoLabel.ASC_LABEL
                DESC -> DeviceInfoLabel.DESC_LABEL
            }
        }

    companion object {
        fun fromOrdinal(i: Int): SortOrder {
            return SortOrder.entries[i]
        }
    }
}
