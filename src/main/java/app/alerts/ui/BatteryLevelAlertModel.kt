/*
 * Row models for the alerts list; each carries the view-type constant that the adapter uses to
 * choose its view holder.
 */
package app.alerts.ui

sealed class BatteryLevelAlertModel(val alertType: Int) {

    class AlertModel(val level: Int) : BatteryLevelAlertModel(ALERT_TYPE_ITEM)

    class AddAlertModel(private val count: Int) : BatteryLevelAlertModel(ADD_ALERT_ITEM)

    object SubscribeButtonModel : BatteryLevelAlertModel(SUBSCRIBE_ITEM)

    companion object {
        /**
         * These values must stay distinct, because onCreateViewHolder switches on them.
         */
        const val ALERT_TYPE_ITEM = 0
        const val ADD_ALERT_ITEM = 1
        const val SUBSCRIBE_ITEM = 2
    }
}
