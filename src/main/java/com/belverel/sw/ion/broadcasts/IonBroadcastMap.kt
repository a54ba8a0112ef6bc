/*
 * Builds the broadcast action names and intent extra keys used across the app from one application
 * ID. Each action is the ID plus a suffix, so apps with different IDs never share action strings,
 * while the extra keys are fixed names with no prefix.
 */
package com.belverel.sw.ion.broadcasts

class IonBroadcastMap(applicationId: String) {
    /**
     * With applicationId "app.id" this is "app.id.service_started", and every action below follows
     * the same pattern.
     */
    val serviceStartedAction: String = "$applicationId.service_started"
    val serviceStoppedAction: String = "$applicationId.service_stopped"
    val stopDailySummaryAction: String = "$applicationId.stop_daily_summary"
    val retryDailySummaryAction: String = "$applicationId.retry_daily_summary"
    val reportErrorDailySummaryAction: String = "$applicationId.report_error_daily_summary"
    val logUpdatedAction: String = "$applicationId.log_updated"
    val logUpdateFailedAction: String = "$applicationId.log_update_failed"
    val configUpdatedAction: String = "$applicationId.config_updated"
    val configAcknowledgedAction: String = "$applicationId.config_acknowledged"
    val configUpdateFailedAction: String = "$applicationId.config_update_failed"
    val deviceAddedAction: String = "$applicationId.device_added"
    val deviceBatteryStateAction: String = "$applicationId.device_battery_state"
    val commsErrorAction: String = "$applicationId.comms_error"
    val monitorIntervalAction: String = "$applicationId.monitor_interval"
    val exitAction: String = "$applicationId.exit"
    val stopRimAction: String = "$applicationId.stop_rim"
    val stopRcmAction: String = "$applicationId.stop_rcm"
    val chargeMonitorUpdatedAction: String = "$applicationId.charge_monitor_updated"
    val localDeviceInfoChangedAction: String = "$applicationId.local_device_info_changed"
    val themeTrialEndedAction: String = "$applicationId.theme_trial_ended"
    /**
     * Widget actions add a widget segment, so this one becomes "<applicationId>.widget.added".
     */
    val widgetAddedAction: String = "$applicationId.widget.added"
    val widgetUpdateLocalDeviceStateAction: String = "$applicationId.widget.update_local_device_state"
    val widgetUpdateLocalDeviceLogAction: String = "$applicationId.widget.update_local_device_log"
    val widgetDeviceNotRecognisedAction: String = "$applicationId.widget.device_not_recognised"
    val widgetAwaitingCloudRequestAction: String = "$applicationId.widget.awaiting_cloud_rentarex"
    val widgetAwaitingCloudLogAction: String = "$applicationId.widget.awaiting_cloud_log"
    val deviceNameChangedAction: String = "$applicationId.device_name_changed"
    val loadCompleteAction: String = "$applicationId.load_complete"
    val stopMonitorAction: String = "$applicationId.stop_monitor"
    val forwardAction: String = "$applicationId.forward"
    /**
     * Extra keys stay the same whatever the application ID, because they are not prefixed.
     */
    val deviceIdKey: String = "device_id"
    val widgetIdKey: String = "widget_id"
    val widgetTypeKey: String = "widget_type"
    val requestIdKey: String = "request_id"
    val batteryStateKey: String = "battery_state"
    val summaryIdKey: String = "summary_id"
}
