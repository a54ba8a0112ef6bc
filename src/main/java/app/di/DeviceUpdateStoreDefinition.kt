/*
 * Koin definition that builds DeviceUpdateStore from the scope's EnumPrefs. IonModuleDefinition
 * registers it as a root-scope singleton, so it shares the one EnumPrefs instance with the other
 * preference-backed stores there.
 */
package app.di

import app.prefs.EnumPrefs
import device.update.DeviceUpdateStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class DeviceUpdateStoreDefinition private constructor() : Function2<Scope, ParametersHolder, DeviceUpdateStore> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      DeviceUpdateStore {
    val enumPrefs2 = factory.get<EnumPrefs>(EnumPrefs::class, null, null)
    return DeviceUpdateStore(enumPrefs2)
  }

  companion object {
    val instance: DeviceUpdateStoreDefinition = DeviceUpdateStoreDefinition()
  }
}
