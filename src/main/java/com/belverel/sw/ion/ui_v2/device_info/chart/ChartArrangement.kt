/*
 * Turns the stored stats arrangement into a display layout that pairs a primary arrangement with a
 * secondary one. create maps TickerTape to a layout that uses ticker tape for both, and Stack to a
 * stack primary with a ticker tape secondary and the given stack size.
 */
package com.belverel.sw.ion.ui_v2.device_info.chart

import app.config2.DeviceInfoStatsArrangement

sealed class ChartArrangement(
    val primaryArrangement: DeviceInfoStatsArrangement,
    val secondaryArrangement: DeviceInfoStatsArrangement,
) {
    class TickerTapeArrangement : ChartArrangement(DeviceInfoStatsArrangement.TickerTape, DeviceInfoStatsArrangement.TickerTape)
    class StackArrangement(val stackSize: Int) : ChartArrangement(DeviceInfoStatsArrangement.Stack, DeviceInfoStatsArrangement.TickerTape)
    companion object {
        /**
         * The when has no else branch, so a new enum value will not compile until it gets its own
         * branch.
         */
        fun create(primaryArrangement: DeviceInfoStatsArrangement, initialStackSize: Int): ChartArrangement {
            return when (primaryArrangement) {
                DeviceInfoStatsArrangement.TickerTape -> TickerTapeArrangement()
                DeviceInfoStatsArrangement.Stack -> StackArrangement(initialStackSize)
            }
        }
    }
}
