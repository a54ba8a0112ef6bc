/*
 * Actions a troubleshooting item's button can request; TroubleshootingScreen maps each one to a
 * TroubleshootingUiAction, several of them onto the same one.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

sealed class TroubleshootingAction {
    object AccuracySettings : TroubleshootingAction()
    object AlarmPermission : TroubleshootingAction()
    object ChangeMonitorInterval : TroubleshootingAction()
    object NotificationPermission : TroubleshootingAction()
    object OpenAppDetails : TroubleshootingAction()
    object OpenAppSettings : TroubleshootingAction()
    object OpenMonitorSettings : TroubleshootingAction()
    object OpenSettingsAction : TroubleshootingAction()
    object PowerManagement : TroubleshootingAction()
    object RequestBatteryOptimization : TroubleshootingAction()
    object RequestNotificationPermission : TroubleshootingAction()
    object RestartMonitor : TroubleshootingAction()
    object RestartService : TroubleshootingAction()
    object ReviewMonitorSettings : TroubleshootingAction()
    /**
     * The only action with data: the address to open, passed on unchanged.
     */
    class OpenLinkAction(val url: String) : TroubleshootingAction()
}
