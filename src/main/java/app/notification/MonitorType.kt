/*
 * Picks which empty-state message NotificationTextBuilder shows when no battery states exist.
 */
package app.notification

enum class MonitorType {
    RemoteInterval,
    WearableCharge,
}
