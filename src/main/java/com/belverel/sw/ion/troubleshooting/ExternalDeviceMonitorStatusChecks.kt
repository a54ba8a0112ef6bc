package com.belverel.sw.ion.troubleshooting

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName

/**
 * The monitor checks a watch reports about itself on the status checks path.
 */
data class ExternalDeviceMonitorStatusChecks(
    @SerializedName("notification_permission") val notificationPermissionGranted: Boolean,
    @SerializedName("service_running") val serviceRunning: Boolean,
    @SerializedName("battery_optimisation_ignored") val batteryOptimisationIgnored: Boolean,
) {
    companion object {
        fun fromJsonBytes(data: ByteArray): ExternalDeviceMonitorStatusChecks? = try {
            Gson().fromJson(data.decodeToString(), ExternalDeviceMonitorStatusChecks::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }
}
