/*
 * A namespace for the viewer's chart-container callback, with one click handler each for energy,
 * voltage and temperature.
 */
package app.batterylog

interface BatteryLogViewerContract {

    /** A host of the chart that handles clicks on its legend labels. */
    interface ChartContainer {
        fun onEnergyClick()
        fun onVoltageClick()
        fun onTemperatureClick()
    }
}
