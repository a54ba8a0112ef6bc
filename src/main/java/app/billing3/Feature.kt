/*
 * Gives each gated feature the access level it needs: 0 for UnlimitedWatches, 2 for the two cloud
 * features and 1 for every other feature.
 */
package app.billing3

enum class Feature(val level: Int) {
    Any(1),
    ChargeMonitor(1),
    RealTimeAlerts(1),
    RemoteIntervalMonitor(1),
    NotifyAtChargeLevelWearable(1),
    NotifyAtChargeLevelHandheld(1),
    ChangeRateInNotification(1),
    NotificationForwarding(1),
    UnlimitedWatches(0),
    UnrestrictedIntervalRange(1),
    UnlimitedAlerts(1),
    AdvancedWidgets(1),
    FileExports(1),
    AIServices(1),
    CloudNotificationForwarding(2),
    AdditionalCloudDevices(2),
}
