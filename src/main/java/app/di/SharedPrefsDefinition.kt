/*
 * Koin definition that builds SharedPrefs from the Android context given at Koin startup and the
 * string "ion", matching EnumPrefsDefinition. androidContext() throws if no context was supplied.
 */
package app.di

import app.prefs.SharedPrefs
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class SharedPrefsDefinition private constructor() : Function2<Scope, ParametersHolder, SharedPrefs> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder): SharedPrefs {
    val androidContext2 = factory.androidContext()
    return SharedPrefs(androidContext2, "ion")
  }

  companion object {
    val instance: SharedPrefsDefinition = SharedPrefsDefinition()
  }
}
