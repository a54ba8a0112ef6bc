/*
 * Builds string keys by joining the application id, ".cloud" and a fixed suffix. All of them are
 * computed once, in the init block. Internal keys can be used across the module, while private
 * ones are only assigned here. For example, the application id "a.b" gives requestFulfilled the
 * value "a.b.cloud.request_fulfilled".
 */
package cloud

class CloudIntentKeys internal constructor(applicationId: String) {
    private val prefix: String
    internal val batteryStateChanged : String
    internal val batteryStateRemoved : String
    internal val batteryLogChanged : String
    internal val batteryLogRemoved : String
    internal val deviceInfoChanged : String
    internal val deviceInfoRemoved : String
    internal val requestFulfilled : String
    internal val request : String
    internal val monitorConfigChanged : String 
    internal val locationChanged : String
    private val notification : String
    private val summaryChanged : String
    private val summaryRemoved : String
    internal val requestId : String
    internal val syncCompleted : String
    internal val signedOut : String
    internal val requestKey : String
    private val itemsPendingSync : String
    private val batteryStateId : String
    private val dateUpdated : String
    internal val deviceId : String
    
    init {
        // The prefix has to be assigned first, because every other key in this block is built from
        // it.
        prefix = "$applicationId.cloud"
        itemsPendingSync = "$prefix.items_pending_sync"
        batteryStateChanged = "$prefix.battery_state_changed"
        batteryStateRemoved = "$prefix.battery_state_removed"
        batteryLogChanged = "$prefix.battery_log_changed"
        batteryLogRemoved = "$prefix.battery_log_removed"
        deviceInfoChanged = "$prefix.device_info_changed"
        deviceInfoRemoved = "$prefix.device_info_removed"
        request = "$prefix.request"
        requestFulfilled = "$prefix.request_fulfilled"
        monitorConfigChanged = "$prefix.monitor_config_changed"
        locationChanged = "$prefix.location_changed"
        notification = "$prefix.notification"
        summaryChanged = "$prefix.summary_changed"
        summaryRemoved = "$prefix.summary_removed"
        batteryStateId = "$prefix.battery_state_id"
        deviceId = "$prefix.device_id"
        dateUpdated = "$prefix.date_updated"
        // Holds the same string as request, "<prefix>.request", so comparing the two gives equal.
        requestKey = "$prefix.request"
        requestId = "$prefix.request_id"
        syncCompleted = "$prefix.sync_completed"
        signedOut = "$prefix.signed_out"
    }
}
