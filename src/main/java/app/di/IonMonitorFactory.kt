/*
 * Koin definition that builds DeviceInfoSource from four lookups: DeviceConnectionRegistry,
 * ConnectedDeviceRepository, CloudDeviceRepository and BatteryInfoProvider.
 * DeviceConnectionRegistry itself needs both repositories, so whether it and DeviceInfoSource get
 * the same repository objects depends on how those types are registered; as singletons they would
 * be shared.
 */
package app.di

import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceInfoSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonMonitorFactory private constructor() : Function2<Scope, ParametersHolder, DeviceInfoSource> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      DeviceInfoSource {
    val deviceConnectionRegistry2 = factory.get<DeviceConnectionRegistry>(
        DeviceConnectionRegistry::class, null, null)
    val connectedDeviceRepository2 = factory.get<ConnectedDeviceRepository>(
        ConnectedDeviceRepository::class, null, null)
    val cloudDeviceRepository2 = factory.get<CloudDeviceRepository>(
        CloudDeviceRepository::class, null, null)
    val batteryInfoProvider2 = factory.get<BatteryInfoProvider>(
        BatteryInfoProvider::class, null, null)
    return DeviceInfoSource(deviceConnectionRegistry2, connectedDeviceRepository2, cloudDeviceRepository2,
        batteryInfoProvider2)
  }

  companion object {
    val instance: IonMonitorFactory = IonMonitorFactory()
  }
}
