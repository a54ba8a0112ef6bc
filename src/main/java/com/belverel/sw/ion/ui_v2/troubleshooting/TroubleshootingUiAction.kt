/*
 * What the troubleshooting screen reports to its host; produced by the top bar, the settings
 * button and toUiAction.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

sealed class TroubleshootingUiAction {
    object CloseAction : TroubleshootingUiAction()
    object AccuracyAction : TroubleshootingUiAction()
    object BatteryOptimisationAction : TroubleshootingUiAction()
    object NotificationAction : TroubleshootingUiAction()
    object ExactAlarmAction : TroubleshootingUiAction()
    object RestartServiceAction : TroubleshootingUiAction()
    object BackAction : TroubleshootingUiAction()
    object BillingAction : TroubleshootingUiAction()
    object SettingsAction : TroubleshootingUiAction()
    /**
     * Carries the address from either the top bar link or an item's OpenLinkAction.
     */
    class OpenLinkAction(val url: String) : TroubleshootingUiAction()
}
