/*
 * Koin definition that builds DeviceNameRegistry from four lookups: the Android context,
 * ConnectedDeviceRepository, CloudDeviceRepository and IonBroadcastMap. The lookups run in that
 * order, so a missing definition for an earlier one stops construction before the later ones are
 * requested. IonHandleFactory casts the result to PurchaseListener.
 */
package app.di

import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery5.DeviceNameRegistry
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonBroadcastRegistryFactory private constructor() : Function2<Scope, ParametersHolder, DeviceNameRegistry> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      DeviceNameRegistry {
    val androidContext2 = factory.androidContext()
    val connectedDeviceRepository2 = factory.get<ConnectedDeviceRepository>(
        ConnectedDeviceRepository::class, null, null)
    val cloudDeviceRepository2 = factory.get<CloudDeviceRepository>(
        CloudDeviceRepository::class, null, null)
    val ionBroadcastMap2 = factory.get<IonBroadcastMap>(IonBroadcastMap::class, null, null)
    return DeviceNameRegistry(androidContext2, connectedDeviceRepository2, cloudDeviceRepository2,
        ionBroadcastMap2)
  }

  companion object {
    val instance: IonBroadcastRegistryFactory = IonBroadcastRegistryFactory()
  }
}
