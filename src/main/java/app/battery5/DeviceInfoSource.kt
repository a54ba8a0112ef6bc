/*
 * Returns a stream of DeviceInfo for a device id by asking DeviceConnectionRegistry for its source
 * and delegating to the matching provider: the local battery provider, the wearable repository or
 * the cloud repository.
 */
package app.battery5

import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.deviceinfo.DeviceInfo
import app.devicedata.DeviceSource
import io.reactivex.rxjava3.core.Observable

class DeviceInfoSource(
  private val deviceConnectionRegistry: DeviceConnectionRegistry,
  private val connectedWearableDeviceRepository: ConnectedDeviceRepository,
  private val remoteDeviceInfoRepository: CloudDeviceRepository,
  private val localDeviceInfoRepository: BatteryInfoProvider
) {
  fun getDeviceInfo(deviceId: String): Observable<DeviceInfo> {
    return when (deviceConnectionRegistry.getSource(deviceId)) {
      DeviceSource.ThisDevice -> localDeviceInfoRepository.observeInfo().toObservable()
      DeviceSource.Wearable -> connectedWearableDeviceRepository.getDevice(deviceId)
      DeviceSource.Cloud -> remoteDeviceInfoRepository.getDevice(deviceId)
      // An Unknown source gets a stream that fails at once with a plain Exception.
      DeviceSource.Unknown -> Observable.error<DeviceInfo>(Exception())
    }.flatMap { Observable.just(it) }
  }
}
