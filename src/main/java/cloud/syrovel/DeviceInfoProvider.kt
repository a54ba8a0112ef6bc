package cloud.syrovel

import app.devices2.LocalDeviceIdResolver
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceNameRegistry

// Resolves the local device id from the local device info repository.
class DeviceInfoProvider(
    private val localDeviceInfoRepository: BatteryInfoProvider,
    private val deviceNameRegistry: DeviceNameRegistry,
) : LocalDeviceIdResolver {
    /**
     * Returns deviceId unchanged, so it equals the reportingDeviceId and id prefix that
     * ConnectedDeviceMapper writes for connected devices.
     */
    override fun resolve(): String = localDeviceInfoRepository.deviceId
}
