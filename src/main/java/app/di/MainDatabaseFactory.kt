/*
 * Koin definition that supplies MainDatabase by passing the Android context to
 * MainDatabase.getDatabase instead of constructing it. That call, not this class, decides how
 * database instances are created.
 */
package app.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import strange.watch.longevity.ion.database.MainDatabase

internal class MainDatabaseFactory private constructor() : Function2<Scope, ParametersHolder, MainDatabase> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      MainDatabase {
    val androidContext2 = factory.androidContext()
    return MainDatabase.getDatabase(androidContext2)
  }

  companion object {
    val instance: MainDatabaseFactory = MainDatabaseFactory()
  }
}
