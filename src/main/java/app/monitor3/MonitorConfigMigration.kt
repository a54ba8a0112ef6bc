/*
 * Copies a device's single low-battery and charge-level thresholds into its discharge and charge
 * level sets through MonitorConfigStore.updateConfig, which stores and publishes the result, then
 * logs the values.
 */
package app.monitor3

import app.core.AppLog

class MonitorConfigMigration (
    private val monitorConfigRepository: MonitorConfigStore,
) {

    /**
     * Moves the single low battery and charge level notification values into
     * the sets of discharge and charge notification levels.
     */
    fun migrateMonitorConfig(deviceId: String) {
        val originalConfig = this.monitorConfigRepository.getConfig(deviceId)

        this.monitorConfigRepository.updateConfig(deviceId) { config ->
            config.notifyAtDischargeLevels = when {
                // A positive threshold becomes a one-element set, so 50 gives {50}; zero or below
                // gives an empty set, and any set already present is replaced.
                config.notifyLowBattery > 0 -> setOf(config.notifyLowBattery)
                else -> setOf()
            }

            config.notifyAtChargeLevels = when {
                config.notifyAtChargeLevel > 0 -> setOf(config.notifyAtChargeLevel)
                else -> setOf()
            }
        }

        AppLog.logGeneral(
            "I4-APP: Completed monitor config 418 migration: " +
            "notifyLowBattery=${originalConfig.notifyLowBattery}" +
            " -> notifyAtDischargeLevels=${originalConfig.notifyAtDischargeLevels}" +
            "notifyAtChargeLevel=${originalConfig.notifyAtChargeLevel}" +
            " -> notifyAtChargeLevels=${originalConfig.notifyAtChargeLevels}"
        )

    }

}
