/*
 * Each call builds a new CloudEvent with a constant key and no bundle. Four of the five report
 * rate-limited uploads.
 */
package app.cloud.events

object CloudEvents {
    fun logUploadRateLimited(): CloudEvent =
        CloudEvent("cloud_log_upload_rate_limited")

    fun stateUploadRateLimited(): CloudEvent =
        CloudEvent("cloud_state_upload_rate_limited")

    fun deviceInfoUploadRateLimited(): CloudEvent =
        CloudEvent("cloud_device_info_upload_rate_limited")

    fun notificationForwarded(): CloudEvent =
        CloudEvent("cloud_notification_forwarded")

    fun summaryUploadRateLimited(): CloudEvent =
        CloudEvent("cloud_summary_upload_rate_limited")
}
