/*
 * Builds interval monitor alert events and turns raw readings into display strings before storing
 * them as bundle parameters. The drain and prediction alerts share the drain_rate and optional
 * expectancy keys, while the temperature and level alerts each add a single value with a unit
 * suffix.
 */
package app.analytics.events

import android.os.Bundle
import app.format.PercentFormatter

/**
 * Alert analytics events for the interval monitor.
 */
object IntervalMonitorEvents {

    fun highDrainAlert(
        drainRate: Float,
        expectancy: String?
    ): AnalyticsEvent {
        val params = Bundle().apply {
            // The minus sign is added here rather than taken from drainRate, so a formatter result
            // of 3.5 is stored as -3.5%/h. When expectancy is null, only drain_rate is sent.
            putString("drain_rate", "-" + PercentFormatter.format(drainRate) + "%/h")
            if (expectancy != null) putString("expectancy", expectancy)
        }

        return AnalyticsEvent("interval_monitor_high_drain_alert", params)
    }

    fun highTempAlert(
        temperature: Int
    ): AnalyticsEvent {
        val params = Bundle().apply {
            // The temperature is stored as text with a Celsius suffix, so 41 becomes 41°C. The
            // level alerts below use a percent suffix in the same way, so 80 becomes 80%.
            putString("temperature", temperature.toString() + "°C")
        }

        return AnalyticsEvent("interval_monitor_high_temp_alert", params)
    }

    fun chargeLevelAlert(
        level: Int
    ): AnalyticsEvent {
        val params = Bundle().apply {
            putString("level", level.toString() + "%")
        }

        return AnalyticsEvent("interval_monitor_charge_level_alert", params)
    }

    fun dischargeLevelAlert(
        level: Int
    ): AnalyticsEvent {
        val params = Bundle().apply {
            putString("level", level.toString() + "%")
        }

        return AnalyticsEvent("interval_monitor_discharge_level_alert", params)
    }

    fun predictionAlert(
        drainRate: Float,
        expectancy: String?
    ): AnalyticsEvent {
        val params = Bundle().apply {
            putString("drain_rate", "-" + PercentFormatter.format(drainRate) + "%/h")
            if (expectancy != null) putString("expectancy", expectancy)
        }

        return AnalyticsEvent("interval_monitor_prediction_alert", params)
    }

}
