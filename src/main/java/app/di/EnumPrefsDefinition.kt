/*
 * Koin definition that builds EnumPrefs from the Android context given at Koin startup and the
 * string "ion", the same string SharedPrefsDefinition passes. androidContext() throws when no
 * context was supplied.
 */
package app.di

import app.prefs.EnumPrefs
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class EnumPrefsDefinition private constructor() : Function2<Scope, ParametersHolder, EnumPrefs> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder): EnumPrefs {
    val androidContext2 = factory.androidContext()
    return EnumPrefs(androidContext2, "ion")
  }

  companion object {
    val instance: EnumPrefsDefinition = EnumPrefsDefinition()
  }
}
