/*
 * Builds RemoteDevice records for the local device and for devices connected to it. Battery and
 * hardware fields come from the given info, the name comes from the alias registry, and stored
 * monitor config is looked up per device id. Connected records get a combined id and the local
 * device as parent, while local records have no parent. Both kinds take dateCreated from
 * firstSeenDate, which stores a sign-in time on its first call for an id, so later mappings of
 * that id keep the same creation date.
 */
package cloud.syrovel

import android.content.Context
import app.core.AppVersionInfo
import devicestate.BatteryInfo
import devicestate.ConnectedDevice
import device.DeviceType
import app.device.RemoteDevice
import app.devices2.DeviceSignInStore
import app.extensions.toDeviceKind
import app.monitor3.MonitorConfigStore
import app.time.Clock
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceNameRegistry
import java.util.Date

/**
 * Translates connected and local device info into the cloud monitor's `RemoteDevice` entity,
 * merging it with stored monitor config values, the registered device name and the first-seen date.
 */
class ConnectedDeviceMapper(
    private val context: Context,
    private val localDevice: BatteryInfoProvider,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val monitorConfigRepository: MonitorConfigStore,
    private val cloudPreferences: DeviceSignInStore,
    private val appVersionInfo: AppVersionInfo
) {
    /**
     * Read from appVersionInfo on first use, then reused for every local record.
     */
    private val versionCode by lazy { appVersionInfo.versionCode }

    /**
     * The id joins the local and connected ids with a colon, so local "A" and connected "B" give
     * "A:B", which beforeColon and afterColon split back apart. appVersion comes from the
     * connected device's stored config, and type is always Wearable.
     */
    fun toConnectedRecord(connectedDeviceInfo: ConnectedDevice): RemoteDevice {
        val stored = monitorConfigRepository.getConfig(connectedDeviceInfo.deviceId)
        return RemoteDevice(
            id = "${localDevice.deviceId}:${connectedDeviceInfo.deviceId}",
            parentId = localDevice.deviceId,
            appVersion = stored.appVersion,
            name = deviceNameRegistry.getAlias(connectedDeviceInfo.deviceId),
            type = DeviceType.Wearable,
            manufacturer = connectedDeviceInfo.manufacturer,
            model = connectedDeviceInfo.model,
            batteryTech = connectedDeviceInfo.batteryTechnology,
            batteryCapacity = connectedDeviceInfo.batteryCapacity,
            dateUpdated = Clock.currentDate(),
            dateCreated = firstSeenDate(connectedDeviceInfo.deviceId),
        )
    }

    /**
     * The record keeps its own id with no parent, and uses this app's versionCode and a type
     * derived from the stored hardware type.
     */
    fun toLocalRecord(localDeviceInfo: BatteryInfo): RemoteDevice {
        val stored = monitorConfigRepository.getConfig(localDeviceInfo.id)
        return RemoteDevice(
            id = localDeviceInfo.id,
            parentId = null,
            appVersion = versionCode,
            name = deviceNameRegistry.getAlias(localDeviceInfo.id),
            type = stored.hardwareType.toDeviceKind(),
            manufacturer = localDeviceInfo.manufacturer,
            model = localDeviceInfo.model,
            batteryTech = localDeviceInfo.technology,
            batteryCapacity = localDeviceInfo.capacitymAh,
            dateUpdated = Clock.currentDate(),
            dateCreated = firstSeenDate(localDeviceInfo.id),
        )
    }

    /**
     * Has a side effect: when no time is stored it saves the current time, so the first call for
     * an id fixes that id's creation date for all later calls.
     */
    fun firstSeenDate(deviceId: String): Date {
        var signInTime = cloudPreferences.getSignInTime(deviceId)

        // -1 means no time stored yet: record the current time
        if (signInTime == -1L) {
            signInTime = Clock.nowMillis()
            cloudPreferences.markSignedIn(deviceId, signInTime)
        }

        return Date(signInTime)
    }

    companion object
}
