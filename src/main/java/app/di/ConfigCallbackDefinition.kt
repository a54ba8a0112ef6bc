/*
 * Koin definition that answers requests for ConfigCallback with the MonitorConfigStore from the
 * scope. In IonModuleDefinition, that store's registration lists no secondary types, so
 * ConfigCallback needs this definition of its own.
 */
package app.di

import app.callback.ConfigCallback
import app.monitor3.MonitorConfigStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ConfigCallbackDefinition private constructor() : Function2<Scope, ParametersHolder, ConfigCallback> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder): ConfigCallback {
    // The config store singleton also serves as the callback
    val monitorConfigStore2 = factory.get<MonitorConfigStore>(MonitorConfigStore::class, null, null)
    return monitorConfigStore2
  }

  companion object {
    val instance: ConfigCallbackDefinition = ConfigCallbackDefinition()
  }
}
