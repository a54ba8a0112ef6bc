package ui.chart.ticker

/**
 * Helper model for charging stats ticker items
 * @param viewType identifier to use to decide what type of viewholder to create
 */
sealed class DeviceInfoStatsModel(val viewType: Int) {
    /**
     * Specialized Model for list items in the device stats block
     */
    sealed class Item(
        val label: String,
        val order: Int,
        val badgeValue: Int? = null,
        val indicator: ChangeIndicator? = null,
        val subtitle: String? = null,
        var trend: IntPair? = null
    ) : DeviceInfoStatsModel(0) {

        /**
         * Data class, so two indicators are equal when both value and lowerIsBetter match.
         */
        data class ChangeIndicator(val value: Float, val lowerIsBetter: Boolean)

        /**
         * Every Item subclass shares viewType 0, so adapters pick the view holder by this number,
         * not by subclass. secondary is passed on as badgeValue and indicatorValue as indicator.
         */
        class TextItem(
            label: String,
            val value: String,
            order: Int,
            secondary: Int? = null,
            indicatorValue: ChangeIndicator? = null,
            subtitle: String? = null
        )
            : Item(label, order, secondary, indicatorValue, subtitle)

        /**
         * Same parameter mapping as TextItem; amount and zeroLabel are kept only on this subclass.
         */
        class LongItem(
            label: String,
            val amount: Long,
            val zeroLabel: String,
            order: Int,
            secondary: Int? = null,
            indicatorValue: ChangeIndicator? = null,
            subtitle: String? = null
        )
            : Item(label, order, secondary, indicatorValue, subtitle)
    }

    /**
     * Placeholder item, an empty fallback while loading state
     */
    data object Placeholder : DeviceInfoStatsModel(1) {
        override fun toString(): String {
            return "Placeholder"
        }
    }

    /**
     * Pair of int values kept as an item's trend
     */
    class IntPair(val first: Int, val second: Int)

    /**
     * Empty companion, so extensions can be declared on DeviceInfoStatsModel.Companion.
     */
    companion object;
}
