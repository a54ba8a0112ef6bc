/*
 * Koin definition that builds a MultiDaySummaryMapper from the Android context and a
 * DurationFormatter looked up in the same scope. IonContextFactory is the definition here that
 * produces DurationFormatter, building it from a Context it gets by type.
 */
package app.di

import app.battery.repository.MultiDaySummaryMapper
import ion3.DurationFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonBroadcastFactory private constructor() : Function2<Scope, ParametersHolder, MultiDaySummaryMapper> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      MultiDaySummaryMapper {
    val androidContext2 = factory.androidContext()
    val durationFormatter2 = factory.get<DurationFormatter>(DurationFormatter::class, null, null)
    return MultiDaySummaryMapper(androidContext2, durationFormatter2)
  }

  companion object {
    val instance: IonBroadcastFactory = IonBroadcastFactory()
  }
}
