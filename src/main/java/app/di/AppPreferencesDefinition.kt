/*
 * Koin definition that builds AppPreferences around the EnumPrefs resolved from the calling scope.
 * IonModuleDefinition registers it as a root-scope singleton, so the built object is reused.
 */
package app.di

import app.config.AppPreferences
import app.prefs.EnumPrefs
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class AppPreferencesDefinition private constructor() : Function2<Scope, ParametersHolder, AppPreferences> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder): AppPreferences {
    val enumPrefs2 = factory.get<EnumPrefs>(EnumPrefs::class, null, null)
    return AppPreferences(enumPrefs2)
  }

  companion object {
    val instance: AppPreferencesDefinition = AppPreferencesDefinition()
  }
}
