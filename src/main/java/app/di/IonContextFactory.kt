/*
 * Koin definition that builds DurationFormatter from a Context looked up by type with get(),
 * unlike its neighbours' androidContext(). It therefore uses whichever Context definition the
 * scope resolves.
 */
package app.di

import android.content.Context
import ion3.DurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonContextFactory private constructor() : Function2<Scope, ParametersHolder, DurationFormatter> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      DurationFormatter {
    val context2 = factory.get<Context>(Context::class, null, null)
    return DurationFormatter(context2)
  }

  companion object {
    val instance: IonContextFactory = IonContextFactory()
  }
}
