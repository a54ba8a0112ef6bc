/*
 * Ways to lay out device info stats, each with a label.
 */
package app.config2

import labels.DeviceInfoLabel

enum class DeviceInfoStatsArrangement(val labelRes: Int) {
  TickerTape(DeviceInfoLabel.tickerTape),
  Stack(DeviceInfoLabel.stack);

  internal companion object {
    /**
     * Turns an ordinal back into its entry; an index out of range throws.
     */
    fun fromIndex(index: Int) = entries[index]
  }
}
