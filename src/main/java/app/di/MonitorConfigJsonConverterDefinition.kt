/*
 * Koin definition that returns MonitorConfigJsonConverter itself, a Kotlin object, ignoring scope
 * and parameters. Every lookup therefore yields the same object, whatever kind the registration
 * uses.
 */
package app.di

import com.belverel.galsalia.config.MonitorConfigJsonConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MonitorConfigJsonConverterDefinition private constructor() : Function2<Scope, ParametersHolder, MonitorConfigJsonConverter> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      MonitorConfigJsonConverter {
    return MonitorConfigJsonConverter
  }

  companion object {
    val instance: MonitorConfigJsonConverterDefinition = MonitorConfigJsonConverterDefinition()
  }
}
