/*
 * Koin definition that builds ConnectedDeviceRepository over the scope's ConnectedDeviceDao. The
 * DeviceNameRegistry, DeviceInfoSource and DeviceConnectionRegistry factories all request this
 * repository, so how it is registered decides whether they share one.
 */
package app.di

import app.battery.ConnectedDeviceDao
import app.battery.repository.ConnectedDeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonDispatcherFactory private constructor() : Function2<Scope, ParametersHolder, ConnectedDeviceRepository> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      ConnectedDeviceRepository {
    val connectedDeviceDao2 = factory.get<ConnectedDeviceDao>(ConnectedDeviceDao::class, null, null)
    return ConnectedDeviceRepository(connectedDeviceDao2)
  }

  companion object {
    val instance: IonDispatcherFactory = IonDispatcherFactory()
  }
}
