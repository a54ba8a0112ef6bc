/*
 * Supplies parameterless events for rename outcomes, split by device kind. Remote and watch also
 * have failed and update-required keys, while handheld has only success.
 */
package app.analytics.events

internal object DeviceRenameEvents {
    fun handheldRenameSuccess() = AnalyticsEvent("device_rename_handheld_rename_success")
    fun remoteRenameFailed() = AnalyticsEvent("device_rename_remote_rename_failed")
    fun remoteRenameSuccess() = AnalyticsEvent("device_rename_remote_rename_success")
    fun remoteUpdateRequired() = AnalyticsEvent("device_rename_remote_update_required")
    fun watchRenameFailed() = AnalyticsEvent("device_rename_watch_rename_failed")
    fun watchRenameSuccess() = AnalyticsEvent("device_rename_watch_rename_success")
    fun watchUpdateRequired() = AnalyticsEvent("device_rename_watch_update_required")
}
