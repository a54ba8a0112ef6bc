/*
 * Pairs the overview items with the full list of troubleshooting sections for one device.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

data class TroubleshootingResult(
    val overviewItems: List<TroubleshootingModel.TroubleshootingItem>,
    val troubleshootingItems: List<TroubleshootingModel>
)
