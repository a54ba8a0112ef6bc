/*
 * Builds the rows for the battery-level alerts list: one leading row, either "add" or "subscribe",
 * then one row per alert level in ascending order. The free-tier limit depends on the mode set
 * through setMode, so setMode must be called before apply for the charge limit to apply.
 */
package app.alerts.ui

import android.content.Context
import app.alert.AlertProfile
import app.billing.BillingService
import app.billing3.Feature
import app.config2.GeneralConfigRepository
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
import mapping.Converter

class AlertItemsMapper(
    private val context: Context,
    private val generalConfigRepository: GeneralConfigRepository,
    private val monitorConfigRepository: MonitorConfigStore,
    private val billingRepository: BillingService,
    private val remoteConfig: RemoteConfigManager
) : Converter<Set<Int>, List<BatteryLevelAlertModel>> {

    /**
     * Picks which remote-config limit getThreshold returns; until setMode is called it is
     * Discharge.
     */
    private var mode = AlertProfile.Discharge

    private fun getThreshold() = when(mode) {
        AlertProfile.Charge -> {
            remoteConfig.nonsubscriberChargeLevelAlertsLimit
        }

        AlertProfile.Discharge -> {
            remoteConfig.nonsubscriberDischargeLevelAlertsLimit
        }
    }

    private fun isUnlimitedAlertsEnabled(): Boolean = billingRepository.isPurchased(Feature.UnlimitedAlerts)

    override fun apply(alerts: Set<Int>): List<BatteryLevelAlertModel> {
        val alertItems = mutableListOf<BatteryLevelAlertModel>()

        // A purchased unlimited-alerts feature skips the limit; otherwise only a count below the
        // limit shows the add row. With a limit of 3, two alerts show add and three show
        // subscribe.
        if (isUnlimitedAlertsEnabled() || alerts.size < getThreshold())
            alertItems.add(BatteryLevelAlertModel.AddAlertModel(alerts.size))
        else
            alertItems.add(BatteryLevelAlertModel.SubscribeButtonModel)

        // sorted() returns a new list, so the caller's set order does not matter.
        alerts.sorted().forEach { alert ->
            alertItems.add(BatteryLevelAlertModel.AlertModel(alert))
        }

        return alertItems
    }

    fun setMode(mode: AlertProfile) {
        this.mode = mode
    }
}
