/*
 * Koin definition that builds MonitorConfigMigration around the scope's MonitorConfigStore. In
 * IonModuleDefinition that store is a singleton also served as ConfigCallback, so the migration
 * and the callback users work on one store object.
 */
package app.di

import app.monitor3.MonitorConfigMigration
import app.monitor3.MonitorConfigStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MonitorConfigMigrationDefinition private constructor() : Function2<Scope, ParametersHolder, MonitorConfigMigration> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      MonitorConfigMigration {
    val monitorConfigStore2 = factory.get<MonitorConfigStore>(MonitorConfigStore::class, null, null)
    return MonitorConfigMigration(monitorConfigStore2)
  }

  companion object {
    val instance: MonitorConfigMigrationDefinition = MonitorConfigMigrationDefinition()
  }
}
