/*
 * Lists the chart states the view model publishes, each carrying the general config read when the
 * state was built. Only Loaded holds logs, and its comparison log may be null.
 */
package com.belverel.sw.ion.ui_v2.device_info.chart

import battery.BatteryLog
import app.config2.GeneralConfig

sealed class ChartState(
    val config: GeneralConfig,
) {
    class Loading(
        config: GeneralConfig,
    ) : ChartState(config)

    class Empty(
        config: GeneralConfig,
    ) : ChartState(config)

    class Loaded(
        config: GeneralConfig,
        val todayBatteryLog: BatteryLog,
        val previousBatteryLog: BatteryLog?,
    ) : ChartState(config)

}
