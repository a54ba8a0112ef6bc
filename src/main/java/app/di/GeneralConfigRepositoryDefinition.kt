/*
 * Koin definition that wraps the scope's EnumPrefs in a GeneralConfigRepository. Resolving it
 * first creates EnumPrefs if that singleton does not exist yet, and fails if no EnumPrefs
 * definition is loaded.
 */
package app.di

import app.config2.GeneralConfigRepository
import app.prefs.EnumPrefs
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class GeneralConfigRepositoryDefinition private constructor() : Function2<Scope, ParametersHolder, GeneralConfigRepository> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      GeneralConfigRepository {
    val enumPrefs2 = factory.get<EnumPrefs>(EnumPrefs::class, null, null)
    return GeneralConfigRepository(enumPrefs2)
  }

  companion object {
    val instance: GeneralConfigRepositoryDefinition = GeneralConfigRepositoryDefinition()
  }
}
