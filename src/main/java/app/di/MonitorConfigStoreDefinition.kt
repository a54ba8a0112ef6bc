/*
 * Koin definition that builds MonitorConfigStore from the scope's EnumPrefs.
 * ConfigCallbackDefinition and MonitorConfigMigrationDefinition both resolve this store, so its
 * single instance backs both of them.
 */
package app.di

import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MonitorConfigStoreDefinition private constructor() : Function2<Scope, ParametersHolder, MonitorConfigStore> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      MonitorConfigStore {
    val enumPrefs2 = factory.get<EnumPrefs>(EnumPrefs::class, null, null)
    return MonitorConfigStore(enumPrefs2)
  }

  companion object {
    val instance: MonitorConfigStoreDefinition = MonitorConfigStoreDefinition()
  }
}
