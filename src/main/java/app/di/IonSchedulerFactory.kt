/*
 * Koin definition that builds CloudDeviceRepository over the scope's CloudDeviceDao. It mirrors
 * IonDispatcherFactory, and the DeviceNameRegistry, DeviceInfoSource and DeviceConnectionRegistry
 * factories all request its result.
 */
package app.di

import app.battery.CloudDeviceDao
import app.battery.repository.CloudDeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonSchedulerFactory private constructor() : Function2<Scope, ParametersHolder, CloudDeviceRepository> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      CloudDeviceRepository {
    val cloudDeviceDao2 = factory.get<CloudDeviceDao>(CloudDeviceDao::class, null, null)
    return CloudDeviceRepository(cloudDeviceDao2)
  }

  companion object {
    val instance: IonSchedulerFactory = IonSchedulerFactory()
  }
}
