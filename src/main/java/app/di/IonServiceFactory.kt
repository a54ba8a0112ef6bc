/*
 * Koin definition that builds SummaryRepository over the scope's SummaryDao. Resolution fails with
 * Koin's missing-definition error if no SummaryDao definition is loaded.
 */
package app.di

import app.battery.SummaryDao
import app.battery.repository.SummaryRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonServiceFactory private constructor() : Function2<Scope, ParametersHolder, SummaryRepository> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      SummaryRepository {
    val summaryDao2 = factory.get<SummaryDao>(SummaryDao::class, null, null)
    return SummaryRepository(summaryDao2)
  }

  companion object {
    val instance: IonServiceFactory = IonServiceFactory()
  }
}
