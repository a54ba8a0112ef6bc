/*
 * Koin definition that builds DeviceConnectionRegistry from the Android context plus four lookups:
 * AppPreferences, ConnectedDeviceRepository, CloudDeviceRepository and MonitorConfigStore. The
 * lookups run in argument order, so the first call can create EnumPrefs and AppPreferences before
 * the repositories. A failure in any lookup leaves the later ones unrequested. IonMonitorFactory
 * requests this registry for DeviceInfoSource.
 */
package app.di

import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.config.AppPreferences
import app.battery5.DeviceConnectionRegistry
import app.monitor3.MonitorConfigStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonSessionFactory private constructor() : Function2<Scope, ParametersHolder, DeviceConnectionRegistry> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      DeviceConnectionRegistry {
    val androidContext2 = factory.androidContext()
    val appPreferences2 = factory.get<AppPreferences>(AppPreferences::class, null, null)
    val connectedDeviceRepository2 = factory.get<ConnectedDeviceRepository>(
        ConnectedDeviceRepository::class, null, null)
    val cloudDeviceRepository2 = factory.get<CloudDeviceRepository>(
        CloudDeviceRepository::class, null, null)
    val monitorConfigStore2 = factory.get<MonitorConfigStore>(
        MonitorConfigStore::class, null, null)
    return DeviceConnectionRegistry(androidContext2, appPreferences2, connectedDeviceRepository2, cloudDeviceRepository2,
        monitorConfigStore2)
  }

  companion object {
    val instance: IonSessionFactory = IonSessionFactory()
  }
}
